/*
 * Fetches and parses one podcast's feed from its URL; the result may be null.
 */
package app.galrator.android.model

import app.galrator.android.feeds.FeedParser
import app.galrator.android.feeds.ParsedFeed

internal class FeedFetch(private val feed: Podcast) {
    // Network I/O.
    suspend fun run(): ParsedFeed? = FeedParser.fetch(feed.feedUrl)
}
