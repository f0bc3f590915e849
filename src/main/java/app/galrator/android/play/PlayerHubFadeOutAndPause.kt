/*
 * Runs as a cancellable coroutine that polls every 250 ms and scales sleepGain linearly toward
 * zero through applyMute. For example, 5000 ms left gives a gain of 0.5, and 10000 ms or more
 * keeps full volume.
 */
package app.galrator.android.play

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Lowers the volume over the last ten seconds before [at], then pauses and clears the sleep timer. */
internal suspend fun PlayerHub.fadeOutAndPause(at: Long) {
    while (currentCoroutineContext().isActive) {
        val left = at - System.currentTimeMillis()
        if (left <= 0L) break
        sleepGain = (left.toFloat() / 10000L).coerceIn(0f, 1f)
        applyMute(player.currentPosition / 1000.0)
        delay(250)
    }
    // When cancelled, for example by a pause, it returns without pausing or clearing the timer.
    if (!currentCoroutineContext().isActive) return
    player.pause()
    sleepGain = 1f
    applyMute(player.currentPosition / 1000.0)
    sleepLeftWhilePaused = null
    ui.value = ui.value.copy(sleepAt = null, sleepPausedLeft = null)
}
