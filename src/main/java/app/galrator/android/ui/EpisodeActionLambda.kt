/*
 * Runs one episode action as a no-argument callback: classId picks the action and it is applied to
 * the stored episode. Most ids open the editor, stop editing, delete, or mark played through
 * Actions. Id 3 starts analysis in the library's coroutine scope. Id 15 and every unlisted id
 * change library state directly and then show a localized confirmation through Feedback.
 */
package app.galrator.android.ui

import android.content.res.Resources

import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.galrator.android.edit.SnipWriter
import app.galrator.android.model.Episode
import app.kompakt.podcasts.R

import kotlinx.coroutines.launch

class EpisodeActionLambda(
    val episode: Episode,
    val classId: Int,
) : () -> Unit {
    override fun invoke() {
        val episode = episode
            // Ids 0, 1, 5, 6, 7 and 11 to 14 all call requestEdit with false, so they behave the
            // same; ids 4 and 10 both stop editing.
            when (classId) {
                0 -> {
                    episode.let { episode -> Actions.requestEdit(episode, false) }
                }
                1 -> {
                    episode.let { episode -> Actions.requestEdit(episode, false) }
                }
                2 -> {
                    episode.let { episode -> Actions.deleteMany(setOf(episode.id)) }
                }
                3 -> {
                    val lib = GalratorApp.lib
                    val id = episode.id
                    // Analysis is warmed only when none is loaded and the library's copy of the
                    // episode has a local file; a null episode also skips it. The launch is not
                    // awaited, so invoke returns before warming finishes.
                    if (lib.analysisIfLoaded(id) == null) {
                        val ep = lib.episode(id)
                        if (ep?.localFile != null) {
                            lib.scope.launch { lib.warmAnalysis(id) }
                        }
                    }
                }
                4 -> {
                    episode.let { episode -> Actions.stopEditing(episode) }
                }
                5 -> {
                    episode.let { episode -> Actions.requestEdit(episode, false) }
                }
                6 -> {
                    episode.let { episode -> Actions.requestEdit(episode, false) }
                }
                7 -> {
                    episode.let { episode -> Actions.requestEdit(episode, false) }
                }
                8 -> {
                    // Ids 8 and 9 are the only branches that clear the open swipe row, and they do
                    // so before acting on the episode.
                    RowSwipe.openId = null
                    episode.let { episode -> Actions.markPlayedMany(setOf(episode.id)) }
                }
                9 -> {
                    RowSwipe.openId = null
                    episode.let { episode -> Actions.deleteMany(setOf(episode.id)) }
                }
                10 -> {
                    episode.let { episode -> Actions.stopEditing(episode) }
                }
                11 -> {
                    episode.let { episode -> Actions.requestEdit(episode, false) }
                }
                12 -> {
                    episode.let { episode -> Actions.requestEdit(episode, false) }
                }
                13 -> {
                    episode.let { episode -> Actions.requestEdit(episode, false) }
                }
                14 -> {
                    episode.let { episode -> Actions.requestEdit(episode, false) }
                }
                15 -> {
                    // Snipping for this episode stops first, and playback stops only if the player
                    // is on this episode. Then its downloads are deleted, its state is reset to
                    // NONE with no progress, and it is removed from the queue.
                    SnipWriter.stop(episode.id)
                    if (GalratorApp.player.ui.value.episodeId == episode.id) GalratorApp.player.stop()
                    val lib = GalratorApp.lib
                    lib.deleteDownloads(listOf(episode.id))
                    lib.updateEpisode(episode.id) { it.copy(state = app.galrator.android.model.EditState()) }
                    lib.edit { state -> state.copy(upNext = state.upNext - episode.id) }
                    val resources: Resources? = Words.resources
                    // Without loaded resources, fall back to the built-in English strings
                    val text = if (resources == null) {
                        // The string id maps to a name and the name maps to an English template; a
                        // missing entry gives an empty template, formatted with no arguments.
                        English.format(emptyArray(), English.strings[English.names[R.string.app_download_removed]] ?: "")
                    } else {
                        resources.getString(R.string.app_download_removed)
                    }
                    Feedback.show(text)
                }
                else -> {
                    // Flips the played flag held by this episode object; for example, played =
                    // true marks it unplayed and shows app_marked_unplayed.
                    val was = episode.played
                    GalratorApp.lib.markPlayed(episode.id, !was)
                    val message = if (was) R.string.app_marked_unplayed else R.string.app_marked_played
                    val resources: Resources? = Words.resources
                    // Without loaded resources, fall back to the built-in English strings
                    val text = if (resources == null) {
                        English.format(emptyArray(), English.strings[English.names[message]] ?: "")
                    } else {
                        resources.getString(message)
                    }
                    Feedback.show(text)
                }
            }
    }
}
