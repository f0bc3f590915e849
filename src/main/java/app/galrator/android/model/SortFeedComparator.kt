/*
 * Sorts episodes, timed words, word counts or lines by one key picked by classId; each branch
 * casts both arguments, so classId must match the element type or compare throws
 * ClassCastException.
 */
package app.galrator.android.model

// One comparator for several sort orders; classId picks which one is used.
internal class SortFeedComparator<T>(private val classId: Int) : Comparator<T> {
    override fun compare(a: T, b: T): Int = when (classId) {
        0 -> compareValues((a as Episode).pubDate, (b as Episode).pubDate)
        // Cases 1, 3 to 7, 9 and 10 all put the newest pubDate first by comparing b before a.
        1 -> compareValues((b as Episode).pubDate, (a as Episode).pubDate)
        // Never-played episodes count as 0 and so fall after played ones.
        2 -> compareValues((b as Episode).lastPlayedAt ?: 0L, (a as Episode).lastPlayedAt ?: 0L)
        3 -> compareValues((b as Episode).pubDate, (a as Episode).pubDate)
        4 -> compareValues((b as Episode).pubDate, (a as Episode).pubDate)
        5 -> compareValues((b as Episode).pubDate, (a as Episode).pubDate)
        6 -> compareValues((b as Episode).pubDate, (a as Episode).pubDate)
        7 -> compareValues((b as Episode).pubDate, (a as Episode).pubDate)
        // Null remaining counts as Double.MAX_VALUE, placing those episodes last.
        8 -> compareValues((a as Episode).remaining ?: Double.MAX_VALUE, (b as Episode).remaining ?: Double.MAX_VALUE)
        9 -> compareValues((b as Episode).pubDate, (a as Episode).pubDate)
        10 -> compareValues((b as Episode).pubDate, (a as Episode).pubDate)
        11 -> compareValues((a as TimedWord).start, (b as TimedWord).start)
        12 -> compareValues((b as Map.Entry<String, Int>).value, (a as Map.Entry<String, Int>).value)
        else -> compareValues((a as Line).start, (b as Line).start)
    }
}
