/*
 * Pauses the player only when wasPlaying is true.
 */
package app.galrator.android.ui

import app.galrator.android.play.PlayerHub

internal fun pauseIfWasPlaying(
    wasPlaying: Boolean,
    hub: PlayerHub,
) {
    if (wasPlaying) hub.player.pause()
}
