/*
 * Holds a feed URL and, when invoked, suspends while the feed parser fetches it.
 */
package app.galrator.android.model

import app.galrator.android.feeds.FeedParser

internal class LibrarySubscribeFeed(private val feedUrl: String) {
    /** Fetches and parses the feed at [feedUrl]. */
    suspend operator fun invoke() = FeedParser.fetch(feedUrl)
}
