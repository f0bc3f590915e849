/*
 * Play-button callback: with the player active it calls player.toggle(), otherwise it starts this
 * episode through Actions.play. It then opens the playing screen when the episode is downloaded or
 * openPlaying is set.
 */
package app.galrator.android.ui

import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.model.Episode

class PlayEpisodeLambda(
    val playerActive: Boolean,
    val episode: Episode,
    val openPlaying: Boolean,
    val nav: Nav,
) : () -> Unit {
    override fun invoke() {
        val z = playerActive
        val e = episode
            if (z) GalratorApp.player.toggle() else Actions.play(e, false)
            if (e.isDownloaded || openPlaying) nav.open(Screen.Playing)
    }
}
