/*
 * Builds search entries by waiting for the library archive, then pairing each episode with its
 * followed show's folded title and any notes given for it.
 */
package app.galrator.android.ui

import app.galrator.android.GalratorApp
import app.galrator.android.model.SearchFold

/** Search index over the episodes of followed shows. Each entry's head is the folded episode title
 *  followed by the folded show title; notes holds the optional extra text given for the episode. */
class EpisodeSearch {

    class Entry(val id: String, val pub: Long, val head: String, val notes: String?)

    suspend fun entries(notes: Map<String, String>?): List<Entry> {
        val app = GalratorApp.app
        val lib = GalratorApp.lib
        /**
         * lib.data is read only after this suspending wait returns.
         */
        lib.awaitArchive()
        val data = lib.data
        val titles = data.podcasts.filter { it.followed }.associate { it.id to SearchFold.fold(it.title) }
        return data.episodes.values.mapNotNull { ep ->
            val show = titles[ep.podcastId] ?: return@mapNotNull null
            if (lib.hidesExplicit(ep)) return@mapNotNull null
            // A null map or a missing id gives an empty string, so notes is never null here even
            // though Entry allows it.
            Entry(ep.id, ep.pubDate, SearchFold.fold(ep.title) + show, notes?.get(ep.id).orEmpty())
        }
    }
}
