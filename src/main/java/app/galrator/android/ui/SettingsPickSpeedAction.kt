/*
 * Stores a new default playback speed, applies it to the player only when an episode is loaded
 * whose show has no speed of its own, then calls onDone.
 */
package app.galrator.android.ui

import app.galrator.android.GalratorApp

internal class SettingsPickSpeedAction(private val speed: Float, private val onDone: () -> Unit) : () -> Unit {
    override fun invoke() {
        GalratorApp.settings.update { copy(speed = this@SettingsPickSpeedAction.speed) }
        val player = GalratorApp.player
        val episodeId = player.ui.value.episodeId
        // If the episode or podcast lookup fails, current is null and the default speed is
        // applied.
        val current = episodeId?.let { GalratorApp.lib.episode(it) }?.let { GalratorApp.lib.podcast(it.podcastId) }
        // a show's own speed takes precedence over the default one
        if (player.ui.value.episodeId != null && current?.rules?.speed == null) player.setSpeed(speed)
        onDone()
    }

}
