/*
 * Builds the search index in two stages. A titles-only index is published first, so search can run
 * at once. A full index with note text from the library then replaces it, and the library reports
 * progress through the preparing flag.
 */
package app.galrator.android.ui

import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableState
import app.galrator.android.GalratorApp
import app.galrator.android.model.Library
import app.galrator.android.ui.EpisodeSearch.Entry

public suspend fun loadSearchIndex(
        index: MutableState<List<Entry>?>,
        preparingNotes: MutableState<Boolean>
) {
    val start: Long = SystemClock.elapsedRealtime()
    val titlesOnly: List<Entry> = EpisodeSearch().entries(null)
    index.value = titlesOnly
    val titlesMs: Long = SystemClock.elapsedRealtime() - start
    val library: Library = GalratorApp.lib
    val noteRows: Map<String, String> =
            library.searchNotesIndex { preparingNotes.value = it }
    val full: List<Entry> = EpisodeSearch().entries(noteRows)
    index.value = full
    preparingNotes.value = false
    // Both timings start from the same moment, so the notes time includes the titles time.
    val fullMs: Long = SystemClock.elapsedRealtime() - start
    Log.i("Galrator",
            "Search: ${index.value?.size} episodes, titles ready in ${titlesMs} ms, notes in ${fullMs} ms")
}
