/*
 * Builds lazily computed, filtered and sorted episode lists over one snapshot of library data.
 * Each list combines the hidden-show set, the explicit filter and dismissal in its own way. Most
 * lists start from listed, while downloads and requested start from the unfiltered all. Every list
 * is computed on first access and then stays fixed for this instance, so the time windows use the
 * clock at that first access.
 */
package app.galrator.android.model

import java.util.concurrent.ConcurrentHashMap

/** Filtered, derived views over a [LibraryData]. */
class LibraryViews(
    library: Library,
    val data: LibraryData,
    val hidden: Set<String>,
    val hideExplicit: Boolean,
) {
    /** Every episode of the snapshot, unfiltered. */
    val all: Collection<Episode> = data.episodes.values

    /** All episodes under the global hide-explicit setting. */
    val listed by lazy {
        // When hideExplicit is false, listed is the same collection as all, not a copy.
        if (hideExplicit) all.filterNot { it.explicit }
        else all
    }

    /**
     * Visible, unplayed episodes that are either done or have an edit requested, newest first.
     */
    val myFeed by lazy {
        listed.filter {
            visible(it) && !it.played &&
                (it.state.isDone || it.editRequested)
        }.sortedByDescending { it.pubDate }
    }

    /**
     * Unplayed, undismissed episodes published in the last two weeks by
     * followed shows that aren't hidden.
     */
    val newReleases by lazy {
        // Followed podcast ids minus hidden ones, kept in a hash set so each episode's membership
        // test is constant time.
        val shows = data.podcasts.filter { it.followed }.map { it.id }.filterNot(hidden::contains).toHashSet()
        // The floor is 14 days (1,209,600,000 ms) before first access, and the test is strict, so
        // an episode exactly at the floor is left out. Equal pubDates are ordered by id so the
        // result order is stable.
        val floor = System.currentTimeMillis() - 14L * 24 * 3600 * 1000
        listed
            .filter { !it.played && !it.dismissed && it.podcastId in shows && it.pubDate > floor }
            .sortedWith(compareByDescending<Episode> { it.pubDate }.thenBy { it.id })
    }

    /**
     * Starts from all, so downloaded explicit episodes still appear when hideExplicit is set.
     */
    val downloads by lazy {
        all.filter { it.isDownloaded && visible(it) }
            .sortedByDescending { it.pubDate }
    }

    val downloadSizes by lazy {
        // Asks the library once for the size of each downloaded episode, keyed by episode id.
        downloads.associate { it.id to library.downloadSizeBytes(it) }
    }

    val inProgress by lazy {
        listed.filter { it.isInProgress && visible(it) }
            .sortedByDescending { it.pubDate }
    }

    val requested by lazy {
        all.filter {
            // Hidden podcasts are tested directly rather than through visible(), so dismissed
            // episodes stay in this list. It is sorted by podcast, then oldest first.
            it.editRequested && !it.state.isDone && it.state.kind != "failed" && it.podcastId !in hidden
        }.sortedWith(compareBy<Episode>({ it.podcastId }, { it.pubDate }))
    }

    /** Per-podcast count of unplayed episodes published in the last 30 days. */
    val unplayedRecent by lazy {
        // day is a Long, so 30 * day also stays a Long.
        val day = 24L * 3600 * 1000
        val now = System.currentTimeMillis()
        listed.filter { !it.played && it.pubDate > now - 30 * day }
            .groupingBy { it.podcastId }
            .eachCount()
    }

    /** All episodes, grouped by podcast id. */
    val byShow by lazy { all.groupBy { it.podcastId } }

    /** Per-snapshot memo maps. */
    val shows = ConcurrentHashMap<Any, Any>()
    val shownShows = ConcurrentHashMap<Any, Any>()
    val fresh = ConcurrentHashMap<Any, Any>()

    /**
     * An episode of a hidden podcast stays visible only when keptAfterUnfollow allows it, and a
     * dismissed episode is never visible.
     */
    fun visible(episode: Episode) =
        (episode.podcastId !in hidden || keptAfterUnfollow(episode)) &&
            !episode.dismissed
}
