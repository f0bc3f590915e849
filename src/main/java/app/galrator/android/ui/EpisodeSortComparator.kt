/*
 * Compares two values for sorting. classId chooses the type both values are cast to and the field
 * that is compared. Every case uses compareValues, which puts nulls first, so a pair with a null
 * component sorts ahead of pairs with numbers.
 */
package app.galrator.android.ui

import app.galrator.android.model.Podcast
import app.galrator.android.model.Turn
import app.galrator.android.play.Skip

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

/** Sort orders picked by [classId]: skips and turns by start, search entries newest first, pairs by
 *  first or second, podcasts by title without a leading "the ". */
internal class EpisodeSortComparator(private val classId: Int) : Comparator<Any> {
  /**
   * If a value is not the type that classId expects, the cast throws a ClassCastException.
   */
  override fun compare(x0: Any, y0: Any): Int {
    when (classId) {
      0 -> return compareValues((x0 as Skip).start, (y0 as Skip).start)
      // The arguments are swapped here, so larger pub values sort ahead of smaller ones.
      1 -> return compareValues((y0 as EpisodeSearch.Entry).pub, (x0 as EpisodeSearch.Entry).pub)
      2 -> return compareValues((y0 as EpisodeSearch.Entry).pub, (x0 as EpisodeSearch.Entry).pub)
      // Only the first component is compared, and it must be an Int or null.
      3 -> return compareValues((x0 as Pair<*, *>).first as Int?, (y0 as Pair<*, *>).first as Int?)
      // Titles are trimmed and lowercased before a leading "the " is removed, so "The Moon Show"
      // sorts as "moon show".
      4 -> return compareValues((x0 as Podcast).title.trim().lowercase().removePrefix("the "), (y0 as Podcast).title.trim().lowercase().removePrefix("the "))
      5 -> return compareValues((x0 as Pair<*, *>).second as Int?, (y0 as Pair<*, *>).second as Int?)
      6 -> return compareValues((x0 as Skip).start, (y0 as Skip).start)
      else -> return compareValues((x0 as Turn).start, (y0 as Turn).start)
    }
  }
}
