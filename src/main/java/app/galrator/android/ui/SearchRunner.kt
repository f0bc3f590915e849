/*
 * Runs one search over the shared index and publishes up to 100 matching episode ids. It does
 * nothing while the index is null and clears results for a blank query. It then waits 250 ms, a
 * cancellation point, so a caller that cancels on each keystroke skips stale queries, and matches
 * on a background dispatcher.
 */
package app.galrator.android.ui

import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableState
import app.galrator.android.model.SearchFold
import app.galrator.android.ui.EpisodeSearch.Entry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

public suspend fun runSearch(
        index: MutableState<List<Entry>?>,
        query: MutableState<String>,
        results: MutableState<List<String>?>
) {
    val full: List<Entry> = index.value ?: return
    val typed: String = query.value
    if (typed.isBlank()) {
        results.value = null
        return
    }
    delay(250)
    val start: Long = SystemClock.elapsedRealtime()
    val ids: List<String> =
            withContext(Dispatchers.Default) {
                val needles: List<String> =
                        SearchFold.fold(Int.MAX_VALUE, query.value, false).split(" ").filter {
                                it.isNotEmpty() }
                val spaced: List<String> =
                        needles.map(fun(
                                    it: String
                                ): String {
                                    // The leading space makes a word match only where it follows a
                                    // space in the entry text: " cat" is found in " cat nap" but
                                    // not in " bobcat".
                                    return " $it"
                                })
                // Without this, all() over no words would be true and every entry would match.
                if (spaced.isEmpty()) return@withContext emptyList()
                // Entries with every word in the head come first, then those matching through the notes.
                val bestHits: MutableList<Entry> = mutableListOf()
                val bodyOnly: MutableList<Entry> = mutableListOf()
                for (entry in full) {
                    if (spaced.all { entry.head.contains(it) }) {
                        bestHits.add(entry)
                    } else if (spaced.all {
                            entry.head.contains(it) || entry.notes.orEmpty().contains(it) }
                    ) {
                        bodyOnly.add(entry)
                    }
                }
                (bestHits.sortedByDescending { it.pub } +
                                bodyOnly.sortedByDescending { it.pub })
                    .take(100)
                    .map { it.id }
            }
    Log.i("Galrator",
            "Search: ${ids.size} found in ${SystemClock.elapsedRealtime() - start} ms")
    results.value = ids
}
