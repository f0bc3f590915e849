/*
 * Emits the top-level settings rows in a fixed order. The same state is shared by the add-more
 * row, the three History rows and AiPick.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.Nav
import app.kompakt.podcasts.R

class SettingsScreenLambda32(
    private val nav: Nav,
    private val state: MutableState<Boolean>,
    private val state1: MutableState<Boolean>,
    private val flag: Boolean,
) : (PagedScope) -> Unit {
    override fun invoke(scope: PagedScope) {
        scope.item { NavRow(R.string.settings_manage_feeds, nav, 3) }
        // Only this NavRow gets both state holders; the other row uses the three-argument form.
        scope.item { NavRow(R.string.settings_add_more, nav, state, state1, 1) }
        scope.item { History(nav, state, 1) }
        scope.item { AiPick(flag, state) }
        scope.item { History(nav, state, 2) }
        scope.item { History(nav, state, 3) }
    }
}
