/*
 * Holds the screen back stack in Compose state; open pushes, back pops and reports the popped
 * screen to closed.
 */
package app.galrator.android

import androidx.compose.runtime.snapshots.SnapshotStateList
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode

class Nav(
    val stack: SnapshotStateList<Screen>,
    val closed: (Screen) -> Unit,
) {
    fun open(s: Screen) {
        // the player screen is brought to the top rather than stacked twice
        if (s == Screen.Playing) {
            // Assumes a non-empty stack; last() throws otherwise.
            if (stack.last() == s) return
            stack.remove(s)
        }
        stack.add(s)
    }

    fun back() {
        if (stack.size > 1) closed(stack.removeAt(stack.lastIndex))
    }

    /** Same as [open]. */
    fun go(s: Screen) = open(s)

    /** Opens the episode search. */
    fun openSearch() = open(Screen.EpisodeSearch)

    /** Opens the settings root. */
    fun openSettings() = open(Screen.Settings)

    /** Opens the pick of the new-show policy. */
    fun openNewShows() = open(Screen.SettingsPick("newShows"))

    /** Opens the global editing instructions. */
    fun openTuning() = open(Screen.Instructions(null))

    /** Opens the pick of the new-episode policy. */
    fun openNewEpisodes() = open(Screen.SettingsPick("newEpisodes"))

    /** Opens the playback settings. */
    fun playback() = open(Screen.SettingsPlayback)

    /** Opens the AI editor's settings. */
    fun aiEditor() = open(Screen.SettingsEditor)

    /** Opens the AI editing settings. */
    fun aiEditing() = open(Screen.SettingsAi)

    /** Opens the problem report. */
    fun reportProblem() = open(Screen.Report)

    /** Opens the episode with [id]. */
    fun episode(id: String) = open(Screen.Episode(id))

    /** Plays episode [e] (id [id]) from chapter [c]'s start and opens the player. */
    fun play(id: String, e: Episode, c: Chapter) = play(id, e, c.start)

    /** Plays episode [e] (id [id]) from [at] seconds and opens the player. */
    fun play(id: String, e: Episode, at: Double) {
        Actions.play(GalratorApp.lib.episode(id) ?: e, true)
        GalratorApp.player.seek(at)
        open(Screen.Playing)
    }
}
