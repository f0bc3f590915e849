package app.galrator.android

import app.galrator.android.feeds.FeedParser
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.model.Problems

/** Reads a feed; a failure is noted and returned rather than thrown. */
suspend fun readFeedCoroutine(url: String): Result<ParsedFeed> =
    runCatching { FeedParser.fetch(url) }.onFailure { Problems.note("Show details", it) }
