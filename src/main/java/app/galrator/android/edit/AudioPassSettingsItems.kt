/*
 * A function object that fills a PagedScope with settings rows. kind picks the set of rows and how
 * first is cast: to a Nav passed as the back target, or to a list of strings. index and state are
 * passed through unchanged to the rows.
 */
package app.galrator.android.edit

import androidx.compose.runtime.MutableState
import app.galrator.android.Nav
import app.galrator.android.model.Settings
import app.galrator.android.ui.HomeScreenContent2
import app.galrator.android.ui.PagedScope
import app.galrator.android.ui.SettingsLookScreenContent
import app.galrator.android.ui.SettingsTabListContent

/**
 * Adds settings rows to a [PagedScope].
 *
 * @property kind 1 for the look-screen rows with navigation, any other value for the single list row.
 */
internal class AudioPassSettingsItems(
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
                scope.item { SettingsLookScreenContent(state as MutableState<Settings.Values>, back, index)() }
                // Four HomeScreenContent2 rows share the same state and differ only in the number
                // passed.
                scope.item { HomeScreenContent2(state as MutableState<Any>, 15)() }
                scope.item { HomeScreenContent2(state as MutableState<Any>, 16)() }
                scope.item { HomeScreenContent2(state as MutableState<Any>, 17)() }
                scope.item { HomeScreenContent2(state as MutableState<Any>, 18)() }
            }
            else -> {
                // The cast is unchecked, so a list holding other element types passes here
                // unnoticed.
                val head = first as ArrayList<Int>
                scope.item { SettingsTabListContent(head, index, state as MutableState<Settings.Values>)() }
            }
        }
    }
}
