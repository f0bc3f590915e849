/*
 * Watches a running preview and pauses the player once it stops or reaches the selection's last
 * line.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.model.Line
import app.galrator.android.play.PlayerHub
import kotlinx.coroutines.delay
import kotlin.ranges.IntRange

internal suspend fun previewRange(
    lines: List<Line>,
    hub: PlayerHub,
    previewing: MutableState<Boolean>,
    range: MutableState<IntRange>,
) {
    if (!previewing.value) return
    // The range's last index must be valid for lines.
    val end = lines[range.value.last].end
    // Waits once first, so playback has time to start before the loop checks it.
    delay(300)
    while (true) {
        val t = hub.player
        if (t.isPlaying) {
            val tMs = t.currentPosition
            val seconds = tMs / 1000.0
            // Position is in milliseconds, so 61500 ms becomes 61.5 seconds.
            if (seconds < end) {
                delay(200)
                continue
            }
        }
        break
    }
    hub.player.pause()
    previewing.value = false
}
