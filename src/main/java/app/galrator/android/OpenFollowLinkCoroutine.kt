/*
 * Waits for an already started feed read, then either shows a preview built from the parsed feed
 * or reports the feed could not be opened.
 */
package app.galrator.android

import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.feeds.SearchResult
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R
import kotlinx.coroutines.Deferred

/**
 * Shows the preview for a feed URL once the feed has been read, or says the feed could not be opened.
 */
suspend fun openFollowLinkCoroutine(
    read: Deferred<Result<ParsedFeed>>,
    showPreview: (Screen.ShowPreview) -> Unit,
    feedUrl: String
) {
    // Both a failed read and a null result end here without calling showPreview.
    val feed = read.await().getOrNull()
    if (feed == null) {
        Feedback.show(Words.of(R.string.app_couldnt_open_feed))
        return
    }
    showPreview(
        Screen.ShowPreview(SearchResult(
            title = feed.title.ifBlank { feedUrl },
            author = feed.author,
            feedUrl = feedUrl,
            artworkUrl = feed.artworkUrl,
            explicit = feed.explicit == true,
        ))
    )
}
