/*
 * Three small callbacks share the integers index and selected. One marks a semantics node as
 * selected, one swaps two ids in the saved tab order, and one gives a passage a spoken state
 * relative to the current one.
 */
package app.galrator.android.ui

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.stateDescription
import app.galrator.android.Words
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R
import kotlin.collections.toMutableList

internal class CommonLambda10(
    private val index: Int,
    private val selected: Int,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(`object`: Any?): Any? {
        when (classId) {
            // A node reads as selected only when index equals selected.
            0 -> (`object` as SemanticsConfiguration).selected = index == selected
            1 -> {
                `object` as Settings.Values
                // Tab ids are swapped by position. For example, order [3,1,2] with index 3 and
                // selected 2 becomes [2,1,3].
                val order = `object`.tabOrder.toMutableList()
                val ai = order.indexOf(index)
                val bj = order.indexOf(selected)
                // If either id is missing, the order is left as it was and only copied.
                if (ai >= 0 && bj >= 0) {
                    order[ai] = selected
                    order[bj] = index
                }
                return `object`.copy(tabOrder = order)
            }
            else -> {
                // For example, index 2 with selected 5 reads as already heard, and index 7 with
                // selected 5 reads as upcoming.
                val id = if (index == selected) R.string.player_passage_current else if (index < selected) R.string.player_already_heard else R.string.player_passage_upcoming
                val resources = Words.resources
                // Without loaded resources, the bundled English strings are used.
                val text = if (resources == null) {
                    // The names table turns the resource id into a key in the English strings. A
                    // missing entry is formatted as an empty string.
                    Words.English.format(arrayOf(), Words.English.strings[Words.English.names[id]] ?: "")
                } else {
                    resources.getString(id)
                }
                (`object` as SemanticsConfiguration).stateDescription = text
            }
        }
        // Cases 0 and 2 set a property on the receiver and return Unit. Only case 1 returns a new
        // value.
        return Unit
    }
}
