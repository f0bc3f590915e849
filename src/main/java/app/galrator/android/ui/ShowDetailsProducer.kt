/*
 * Sets a produceState value to ShowDetails built from the awaited feed read.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ProduceStateScope
import app.galrator.android.feeds.ParsedFeed
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<Result<ShowDetails>?>.produceShowDetails(
    read: Deferred<Result<ParsedFeed>>,
) {
    // map passes a failed read through unchanged; only a successful feed is converted.
    value = read.await().map { feed ->
        // Build the details on the default dispatcher.
        withContext(Dispatchers.Default) { ShowDetails(feed) }
    }
}
