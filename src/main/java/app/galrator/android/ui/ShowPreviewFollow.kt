/*
 * Follows a searched feed, waits for the result, clears the adding flag, and on success swaps the
 * top back-stack entry for the followed show.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.Actions
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.feeds.SearchResult
import kotlinx.coroutines.Deferred

suspend fun followAndShow(result: SearchResult, read: Deferred<Result<ParsedFeed>>, nav: Nav, adding: MutableState<Boolean>) {
    val podcast = Actions.follow(result.feedUrl, read).await().first
    // Cleared before the null check, so it resets whether or not the follow produced a podcast.
    adding.value = false
    if (podcast != null) {
        // Replace the preview in the back stack with the real show.
        val show = Screen.Show(podcast.id)
        val top = nav.stack.removeAt(nav.stack.lastIndex)
        nav.closed(top)
        nav.stack.add(show)
    }
}
