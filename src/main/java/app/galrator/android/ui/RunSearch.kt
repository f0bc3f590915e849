/*
 * Drives one podcast search from the UI: it sets busy, clears the message, runs searchPodcasts on
 * the IO dispatcher, then publishes the results and clears busy.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import app.galrator.android.Words
import app.galrator.android.feeds.SearchResult
import app.kompakt.podcasts.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Search iTunes with the busy flag on, then show the results from the top. */
internal suspend fun runSearch(busy: MutableState<Boolean>, message: MutableState<String?>, query: String, results: MutableState<List<SearchResult>>, list: LazyListState) {
    busy.value = true; message.value = null
    val r = runCatching { withContext(Dispatchers.IO) { searchPodcasts(query) } }.getOrElse {
        // A thrown error's message becomes the shown message and the results become empty.
        message.value = it.message; emptyList()
    }
    results.value = r
    // The none-found text appears only when no error message was set.
    if (r.isEmpty() && message.value == null) message.value = Words.resources?.getString(R.string.settings_add_none_found)
        ?: Words.English.format(arrayOf(), Words.English.strings[Words.English.names[R.string.settings_add_none_found]] ?: "")
    busy.value = false
    // A failed scroll is ignored.
    runCatching { list.scrollToItem(0) }
}
