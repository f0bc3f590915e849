/*
 * Builds the cleanup for a disposable effect: when it leaves composition, a loaded player is
 * paused, moved back to resumeAt, and restarted only if it was playing before.
 */
package app.galrator.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import app.galrator.android.play.PlayerHub

class RestorePlayerOnDispose(
    private val loaded: Boolean,
    private val hub: PlayerHub,
    private val resumeAt: Double,
    private val wasPlaying: Boolean,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult = object : DisposableEffectResult {
            override fun dispose() {
                val s = this@RestorePlayerOnDispose
                // When nothing was loaded, dispose leaves the player alone.
                if (s.loaded) {
                    s.hub.player.pause()
                    s.hub.seek(s.resumeAt)
                    if (s.wasPlaying) s.hub.resume()
                }
            }
        }
}
