/*
 * Wraps a call to audioSheetApply as a no-argument callback. The volume, podcast, PlayerHub and
 * flag are fixed at construction, so every later call applies exactly those values.
 */
package app.galrator.android.ui

import app.galrator.android.model.Podcast
import app.galrator.android.play.PlayerHub

internal class PlayingScreenAudioSheetAction(
    private val volume: Float,
    private val player: Podcast,
    private val scope: PlayerHub,
    private val volumeState: Boolean,
) : () -> Unit {
    override fun invoke() {
        val volume = volume
        val player = player
        val scope = scope
        val volumeState = volumeState
        run<kotlin.Unit> { audioSheetApply(volume, player, scope, volumeState) }
    }
}
