/*
 * Supplies a produceState producer holding the notes as (Int, String) paragraph pairs and reuses
 * earlier results for the same text.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ProduceStateScope
import app.galrator.android.feeds.Html
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Derives the episode notes as [Html.paragraphs] off the main thread, memoized through
 *  [noteParagraphs] keyed by the raw note. */
internal suspend fun ProduceStateScope<List<List<Html.Piece>>>.loadParagraphs(noteText: String) {
    value = withContext(Dispatchers.Default) {
        // A cache hit skips parsing, and a miss parses the notes and stores the list under the raw
        // text.
        noteParagraphs.get(noteText)
            ?: Html.paragraphs(noteText).also { noteParagraphs.put(noteText, it) }
    }
}
