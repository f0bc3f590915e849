/*
 * A function object that fills a PagedScope with settings rows. kind picks the set of rows and how
 * first is cast: to a Nav passed as the back target, or to a list of strings. index and state are
 * passed through unchanged to the rows.
 */
package app.galrator.android.edit

import androidx.compose.runtime.MutableState
import app.galrator.android.Nav
import app.galrator.android.ui.HomeScreenItem
import app.galrator.android.ui.PagedScope
import app.galrator.android.ui.SettingsLookScreenItem

/**
 * Adds settings rows to a [PagedScope].
 *
 * @property kind 1 for the look-screen rows with navigation, any other value for the single list row.
 */
private class AudioPassSettingsItems(
    private val kind: Int,
    private val first: Any,
    private val index: Int,
    private val state: MutableState<*>,
) : (PagedScope) -> Unit {
    override fun invoke(scope: PagedScope) {
        when (kind) {
            1 -> {
                // The cast throws ClassCastException if first does not match the kind.
                val back = first as Nav
                scope.item { SettingsLookScreenItem(state, back, index) }
                // Four HomeScreenItem rows share the same state and differ only in the number
                // passed.
                scope.item { HomeScreenItem(state, 15) }
                scope.item { HomeScreenItem(state, 16) }
                scope.item { HomeScreenItem(state, 17) }
                scope.item { HomeScreenItem(state, 18) }
            }
            else -> {
                // The cast is unchecked, so a list holding other element types passes here
                // unnoticed.
                val head = first as ArrayList<String>
                scope.item { SettingsLookScreenItem(head, index, state) }
            }
        }
    }
}
