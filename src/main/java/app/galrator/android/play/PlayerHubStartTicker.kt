/*
 * Runs a five-second heartbeat for as long as the player is playing. Each beat refreshes state and
 * tracks listening, and every sixth beat also saves the position and flushes tallies. A sleep time
 * within ten seconds of its end starts one fade-out job.
 */
package app.galrator.android.play

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

 suspend fun PlayerHub.startTicker(scope: CoroutineScope) {
    var beats = 0
    while (scope.isActive && player.isPlaying) {
        delay(5000)
        refresh()
        trackListening()
        if (++beats % 6 == 0) { savePosition(); flushTallies() }  // resume spot every ~30s
        // sleep timer: within 10s of the end, fade out and pause
        ui.value.sleepAt?.let { end ->
            val left = end - System.currentTimeMillis()
            // Checking for a live fade keeps later beats from starting a second one; the job runs
            // in the hub's own scope, not in the scope passed in.
            if (left <= 10_000 && (fade == null || !fade!!.isActive)) {
                fade = this.scope.launch { fadeOutAndPause(end) }
            }
        }
    }
}
