/*
 * Four one-argument callbacks, chosen by classId, share a captured int and a captured object. They
 * build a content description for tab paging, insert a playlist into library data, place a child
 * at a vertical offset, and compute each text line's distance from its bottom to the layout's
 * bottom. Each call reads the captured values and never changes them.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextLayoutResult
import app.galrator.android.Words
import app.galrator.android.model.LibraryData
import app.galrator.android.model.Playlist
import app.kompakt.podcasts.R
import kotlin.collections.toMutableList
import kotlin.math.ceil
import kotlin.ranges.coerceIn

internal class CommonLambda13(
    private val index: Int,
    private val `object`: Any,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(`object`: Any?): Any? {
        when (classId) {
            0 -> {
                // The int state is compared with index. A value below index announces more tabs,
                // and any other value announces previous tabs.
                val id = if ((this.`object` as MutableIntState).intValue < index) R.string.home_more_tabs else R.string.home_previous_tabs
                val resources = Words.resources
                // Without loaded resources, the bundled English strings are used.
                val text = if (resources == null) {
                    Words.English.format(arrayOf(), Words.English.strings[Words.English.names[id]] ?: "")
                } else {
                    resources.getString(id)
                }
                (`object` as SemanticsConfiguration).contentDescription = text
            }
            1 -> {
                this.`object` as Playlist
                `object` as LibraryData
                val newList = `object`.playlists.toMutableList()
                // coerceIn keeps the insertion point valid. For example, -1 inserts at the front,
                // and 9 on a 3-item list appends at position 3.
                newList.add(index.coerceIn(0, newList.size), this.`object`)
                // Returns a new LibraryData holding the copied list, so the incoming object is not
                // modified.
                return `object`.copy(playlists = newList)
            }
            2 -> {
                val placeable = this.`object` as Placeable
                // The child is placed at x 0, with index as its y offset.
                with(`object` as PlacementScope) { placeable.place(0, index) }
            }
            else -> {
                `object` as TextLayoutResult
                val layout = `object`.multiParagraph
                // Each entry is layout height plus index minus the rounded-up line bottom. For
                // example, height 100, index 4 and bottom 39.2 give 100+4-40 = 64.
                val offsets = IntArray(layout.lineCount) { i -> `object`.size.height + index - ceil(layout.getLineBottom(i)).toInt() }
                (this.`object` as Function1<IntArray, Unit>).invoke(offsets)
            }
        }
        // Every branch except case 1 returns Unit.
        return Unit
    }
}
