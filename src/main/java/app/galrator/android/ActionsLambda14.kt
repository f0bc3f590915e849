/*
 * Runs one of two no-argument actions on a show, picked by the integer given at construction. Both
 * actions work on the shared library, and both end by removing the show's id from the library's
 * observable set of hidden shows. The first action changes episode data. The second action only
 * unhides the show and reports back to the user.
 */
package app.galrator.android

import app.galrator.android.model.keptAfterUnfollow
import app.galrator.android.edit.SnipWriter
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.Podcast
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R

/**
 * Show callbacks chosen by [classId].
 * 0: drops the files of episodes not kept after unfollowing, edits the show's episodes and unhides the show.
 * Otherwise: unhides the show, restarts the snip writer and confirms with a message.
 */
class ActionsLambda14(private val library: Library, private val podcast: Podcast, private val classId: Int) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                val id = podcast.id
                val eps = library.episodes(id)
                // The selection runs before the edit below, so it sees each episode as it was
                // before its snips and processed time were cleared.
                val gone = eps.filter { !keptAfterUnfollow(it) }
                library.dropFiles(gone)
                // Only episodes belonging to this show are replaced by a cleared copy; all other
                // episodes pass through the edit as they were.
                library.edit { d -> d.copy(episodes = d.episodes.mapValues { (_, ep) -> if (ep.podcastId == id) ep.copy(snips = emptyList(), processedAt = null) else ep }) }
                // Subtracting an id that is not in the set leaves the set as it was, so running
                // this again changes nothing further.
                library.hiddenShows.value = library.hiddenShows.value - id
            }
            else -> {
                library.hiddenShows.value = library.hiddenShows.value - podcast.id
                SnipWriter.kick(app)
                // Without loaded resources, fall back to the built-in English strings.
                val resources = Words.resources
                val text = if (resources == null) {
                    // The resource id is looked up in names and the result in strings; a miss at
                    // either step gives null, which is replaced before formatting with no
                    // arguments.
                    val template = Words.English.strings[Words.English.names[R.string.app_kept]]
                    Words.English.format(arrayOf(), template ?: "")
                } else {
                    resources.getString(R.string.app_kept)
                }
                Feedback.show(text)
            }
        }
    }
}
