/*
 * Runs a notice ticket's auto-play countdown as a coroutine. It cancels the notice unless the
 * screen and the app are resumed and the ticket is still current, and sets a five-second deadline
 * only if none exists. When auto is true it polls every 100 ms and publishes the seconds left
 * until it plays the notice.
 */
package app.galrator.android.ui

import android.os.SystemClock

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.play.NoticeGate

import kotlinx.coroutines.delay

suspend fun noticeControlsTimer(ticket: NoticeGate.Ticket, auto: Boolean, resumed: MutableState<Boolean>, seconds: MutableIntState) {
    val id = ticket.id
    if (!resumed.value || !GalratorApp.resumed.value || Actions.noticeGate.current?.id != id) {
        Actions.cancelNotice(id)
        return
    }
    val gate = Actions.noticeGate
    if (gate.deadline == null) gate.deadline = SystemClock.elapsedRealtime() + 5000
    if (!auto) return
    // Counts down the remaining seconds and plays the notice once they run out
    while (true) {
        val now = SystemClock.elapsedRealtime()
        val noticeGate = Actions.noticeGate
        val deadline = noticeGate.deadline
        val left = if (noticeGate.current?.id == id && deadline != null)
            (((deadline - now).coerceAtLeast(0L) + 999) / 1000).toInt()
        else null
        if (left == null) return
        seconds.intValue = left
        if (seconds.intValue == 0) {
            Actions.playNotice(id, false)
            return
        }
        delay(100)
    }
}
