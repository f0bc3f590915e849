/*
 * The library's jobs that read feeds from the network through FeedParser: following a show,
 * refreshing one show and refreshing every followed show. Each parsed feed is merged by
 * Library.merge.
 */
package app.galrator.android.model

import app.galrator.android.feeds.ParsedFeed
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Follows the show at [url], reading its feed unless [feed] is given, and merges its episodes;
 * a show followed before keeps its rules. [viaSearch] is true when the listener found the show,
 * false for an OPML import.
 */
suspend fun Library.subscribe(url: String, viaSearch: Boolean, feed: ParsedFeed?): Podcast {
    val parsed = feed ?: LibrarySubscribeFeed(url)()
    val fresh = newPodcast(url, parsed)
    val podcast = podcast(url)?.let { old -> fresh.copy(rules = old.rules, subscribedAt = old.subscribedAt) } ?: fresh
    edit { d -> d.copy(podcasts = d.podcasts.filterNot { it.id == url } + podcast) }
    hiddenShows.value = hiddenShows.value - url
    val merged = LibrarySubscribeAdded(this, parsed, podcast)() ?: podcast
    onFollowed(merged)
    return merged
}

/** Reads show [podcastId]'s feed and merges it; returns how many episodes were new. */
suspend fun Library.refresh(podcastId: String): Int {
    val podcast = podcast(podcastId) ?: return 0
    val parsed = FeedFetch(podcast).run() ?: return 0
    val before = episodes(podcastId).size
    FreshMerge(parsed, this, podcast).run()
    return episodes(podcastId).size - before
}

/** Refreshes every followed show at once; returns the new episodes, the shows and the failures. */
suspend fun Library.refreshAll(): Checked = coroutineScope {
    val shows = shows()
    val results = shows.map { p -> async { runCatching { refresh(p.id) } } }.awaitAll()
    Checked(results.sumOf { it.getOrDefault(0) }, shows.size, results.count { it.isFailure })
}
