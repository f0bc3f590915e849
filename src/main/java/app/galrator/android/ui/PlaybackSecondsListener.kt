/*
 * Copies ExoPlayer's position, floored to whole seconds, into a Compose state after each batch of
 * player events, but only while active is true.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class PlaybackSecondsListener(
    private val active: MutableState<Boolean>,
    private val seconds: MutableDoubleState,
    private val exoPlayer: ExoPlayer,
) : Player.Listener {
    /**
     * Flooring turns 1,999 ms into 1.0.
     */
    override fun onEvents(player: Player, events: Player.Events) {
        // While inactive, seconds keeps its last value.
        if (!active.value) return
        // any engine event (seek, pause, resume, end-of-episode) refreshes the clock immediately
        seconds.doubleValue = kotlin.math.floor(exoPlayer.currentPosition / 1000.0)
    }
}
