/*
 * Polls ExoPlayer once a second and writes the floored position into seconds. This is the same
 * value PlaybackSecondsListener writes on player events.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import app.galrator.android.play.PlayerHub

import kotlinx.coroutines.delay

/**
 * Whole seconds of the loaded episode's playback position, refreshed every second while
 * playing. Does not start while paused or while the screen is not resumed.
 */
suspend fun playbackSecondsTicker(resumed: MutableState<Boolean>, playing: MutableState<PlayerHub.Loaded>, seconds: MutableDoubleState, exoPlayer: ExoPlayer) {
    if (!resumed.value || !playing.value.playing) return
    // The start conditions are checked only once, so the loop ends only when the calling coroutine
    // is cancelled and delay throws.
    while (true) {
        seconds.doubleValue = kotlin.math.floor(exoPlayer.currentPosition / 1000.0)
        delay(1000)
    }
}
