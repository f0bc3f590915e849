/*
 * Toggles preview playback. When playing, it pauses and clears the flag. Otherwise it seeks to at,
 * resumes, and sets the flag.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.play.PlayerHub

class TogglePreviewPlayback(
    private val hub: PlayerHub,
    private val at: Double,
    private val playing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val p = this@TogglePreviewPlayback.playing
        if (p.value) {
            this@TogglePreviewPlayback.hub.player.pause()
            p.value = false
        } else {
            // Every start seeks back to at, so playback does not continue from where the last
            // pause stopped.
            this@TogglePreviewPlayback.hub.seek(this@TogglePreviewPlayback.at)
            this@TogglePreviewPlayback.hub.resume()
            p.value = true
        }
    }
}
