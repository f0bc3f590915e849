/*
 * Lets one Comparator<Any> sort several model types, with kind choosing both the cast and the key
 * compared. An instance must only see elements of the type its kind expects, or the casts throw
 * ClassCastException. Sorting happens on a single field per kind, with no tie-breaker.
 */
package app.galrator.android.edit

import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Flagged
import app.galrator.android.model.Line
import app.galrator.android.model.ScriptureRef
import app.galrator.android.model.Segment
import app.galrator.android.model.Snip
import app.galrator.android.model.Span
import app.galrator.android.model.TimedWord
import app.galrator.android.model.Turn
import java.util.Comparator

/**
 * @property kind Selects the element type and the key compared; 13 and the default order descending.
 */
private class SortKeyComparator(
    private val kind: Int,
) : Comparator<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Any, b: Any): Int {
        return when (kind) {
            // Kinds 0, 7 and 9 all compare Line.start; 6 and 8 share TimedWord.start, and 5, 10
            // and 11 share Span.start.
            0 -> compareValues((a as Line).start, (b as Line).start)
            1 -> compareValues((a as Chapter).start, (b as Chapter).start)
            2 -> compareValues((a as ScriptureRef).start, (b as ScriptureRef).start)
            3 -> compareValues((a as Flagged).start, (b as Flagged).start)
            4 -> compareValues((a as Turn).start, (b as Turn).start)
            5 -> compareValues((a as Span).start, (b as Span).start)
            6 -> compareValues((a as TimedWord).start, (b as TimedWord).start)
            7 -> compareValues((a as Line).start, (b as Line).start)
            8 -> compareValues((a as TimedWord).start, (b as TimedWord).start)
            9 -> compareValues((a as Line).start, (b as Line).start)
            10 -> compareValues((a as Span).start, (b as Span).start)
            11 -> compareValues((a as Span).start, (b as Span).start)
            12 -> compareValues((a as Segment).start, (b as Segment).start)
            // Swapping a and b reverses the order, so Triples with second values 3 and 5 sort as
            // 5, then 3. compareValues puts null before any value, so with the swap nulls come
            // last.
            13 -> compareValues((b as Triple<*, *, *>).second as Comparable<Any>?, (a as Triple<*, *, *>).second as Comparable<Any>?)
            // Snip elements ascend by start like the other start-keyed kinds.
            14 -> compareValues((a as Snip).start, (b as Snip).start)
            else -> compareValues((b as Episode).pubDate, (a as Episode).pubDate)
        }
    }
}
