/*
 * Builds the report page: a focus row, a report row using the launcher, an optional highlight row,
 * a preview and two navigation rows, all in a fixed order.
 */
package app.galrator.android.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.galrator.android.Nav
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R

class SettingsReportLambda51(
    private val kind: Int,
    private val launcher: ManagedActivityResultLauncher<*, *>,
    private val state: MutableState<Settings.Values>,
    private val kind1: Int,
    private val nav: Nav,
) : (PagedScope) -> Unit {
    override fun invoke(scope: PagedScope) {
        scope.item { Focus("settings_report") }
        scope.item { ReportRow(kind, launcher, 1) }
        val lifetime = state.value
        // The biggest-win row appears only when timeSaved is strictly above 60.0; exactly 60.0
        // hides it.
        if (lifetime.timeSaved > 60.0) {
            scope.item { Ghost("settings_biggest_win", state, 3) }
        }
        scope.item { ShowPreview(kind1, 1, nav) }
        scope.item { NavRow(R.string.settings_manage_shows, nav, 1) }
        scope.item { NavRow(R.string.settings_renew_briefing, nav, 2) }
    }
}
