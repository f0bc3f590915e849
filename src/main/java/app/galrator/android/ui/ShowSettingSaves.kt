/*
 * Each setter changes one field through library.updateRules by copying the show's current rules.
 * Policy and mode changes also refresh the skips of the episode now playing.
 */
package app.galrator.android.ui

import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.edit.SnipWriter
import app.galrator.android.model.Library
import app.galrator.android.play.refreshSkips
import kotlinx.coroutines.launch

/** Saves a show's new-episode policy, refreshes the playing episode's skips and starts the worker. */
internal fun saveNewEpisodes(library: Library, podcastId: String, value: String) {
    library.updateRules(podcastId) { it.copy(newEpisodes = value) }
    val episodeId = GalratorApp.player.ui.value.episodeId
    // Skips are refreshed only when the player has an episode loaded; with none, only the rule is
    // saved.
    if (episodeId != null) {
        Actions.actionScope.launch { GalratorApp.player.refreshSkips(episodeId) }
    }
    // The worker is started after the rule is saved, so it runs with the new policy.
    SnipWriter.kick(GalratorApp.app)
}

/** Saves a show's skip mode and refreshes the playing episode's skips. */
internal fun saveSkipMode(library: Library, podcastId: String, value: String) {
    library.updateRules(podcastId) { it.copy(mode = value) }
    val episodeId = GalratorApp.player.ui.value.episodeId
    if (episodeId != null) {
        Actions.actionScope.launch { GalratorApp.player.refreshSkips(episodeId) }
    }
}

/** Saves a show's episode order. */
internal fun saveOrder(library: Library, podcastId: String, value: String) {
    library.updateRules(podcastId) { it.copy(order = value) }
}
