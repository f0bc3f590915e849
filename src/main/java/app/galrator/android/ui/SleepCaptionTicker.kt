/*
 * Keeps the sleep timer caption current by writing sleepCaptionText into text and then sleeping
 * until just after the next whole minute remains. It returns once the deadline has passed.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import app.galrator.android.play.PlayerHub

import kotlinx.coroutines.delay

/** Refreshes the sleep caption while the sleep timer counts down during playback. */
suspend fun sleepCaptionTicker(ui: PlayerHub.Ui, resumed: MutableState<Boolean>, text: MutableState<String>) {
    val at = ui.sleepAt
    if (!resumed.value || !ui.playing || at == null || ui.sleepPausedLeft != null) return
    while (true) {
        text.value = sleepCaptionText(ui)
        val ms = at - System.currentTimeMillis()
        if (ms <= 0) break
        // wake just past each whole minute so the caption updates the moment it crosses
        val toNextMinute = ms % 60_000L
        // With 125,000 ms left, it waits 5,050 ms and wakes at 119,950 ms.
        delay((if (toNextMinute == 0L) 60_000L else toNextMinute) + 50)
    }
}
