/*
 * The outcome of reading a feed for a link or a preview: the parsed feed, or the failure that
 * stopped it.
 */
package app.galrator.android

import app.galrator.android.feeds.ParsedFeed

/** What `Actions.readFeed` returns. */
sealed class FeedResult {
    /** The feed was fetched and parsed. */
    data class Ok(val feed: ParsedFeed) : FeedResult()

    /** The fetch or the parse failed with [error] (network, HTTP status, not a feed). */
    data class Failed(val error: Throwable) : FeedResult()
}
