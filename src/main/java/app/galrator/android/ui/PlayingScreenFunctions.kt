/*
 * Gathers several two-argument lambdas into one class selected by classId. Ids 0 and 1 build
 * string keys for passages and chapters, and id 2 flattens search hits into strings. Id 3 and
 * above forward to a Measurable's intrinsic size queries. Both arguments arrive as Any? and are
 * cast in each branch, so a caller must pass exactly the types its branch expects.
 */
package app.galrator.android.ui

import androidx.compose.ui.layout.Measurable
import app.galrator.android.feeds.SearchResult
import app.galrator.android.model.Chapter
import app.galrator.android.model.Scripture.Passage

internal class PlayingScreenFunctions(
    private val classId: Int
) : (Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?): Any {
        return when (classId) {
            // The key joins the start with the index, so a start of 40 at index 3 gives
            // "passage:40:3". The index keeps keys distinct when two items share a start.
            0 -> run {
                val idx = p1 as Int
                val k = p2 as Passage
                "passage:" + k.start + ":" + idx
            }

            1 -> run {
                val idx = p1 as Int
                val k = p2 as Chapter
                "chapter:" + k.start + ":" + idx
            }

            2 -> run {
                // Each hit is saved as five strings: title, author, feed URL, artwork URL and "e" when explicit.
                @Suppress("UNCHECKED_CAST")
                val hits = p2 as List<SearchResult>
                // Every hit yields exactly five entries, so three hits give 15 strings and entry
                // i*5 is always a title. A missing artwork URL and a non-explicit hit both become
                // "" to keep that stride.
                hits.flatMap { h: SearchResult ->
                    listOf(h.title, h.author, h.feedUrl, h.artworkUrl ?: "", if (h.explicit) "e" else "")
                }
            }

            // For ids 3 and above, the Int is the size on the other axis: a height for the width
            // queries and a width for the height queries.
            3 -> run {
                val k1 = p1 as Measurable
                val w1 = p2 as Int
                k1.maxIntrinsicWidth(w1)
            }

            4 -> run {
                val k1 = p1 as Measurable
                val w1 = p2 as Int
                k1.minIntrinsicWidth(w1)
            }

            5 -> run {
                val k1 = p1 as Measurable
                val w1 = p2 as Int
                k1.maxIntrinsicHeight(w1)
            }

            else -> run {
                val k1 = p1 as Measurable
                val w1 = p2 as Int
                k1.minIntrinsicHeight(w1)
            }
        }
    }
}
