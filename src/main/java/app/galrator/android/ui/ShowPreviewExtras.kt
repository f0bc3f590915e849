package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.galrator.android.Nav
import app.galrator.android.Words
import app.kompakt.podcasts.R

/** Content for the row telling how many of a show's latest episodes are hidden as explicit. */
fun explicitHiddenContent(hiddenLatest: Int, nav: Nav): @Composable () -> Unit = {
    ExplicitHiddenRow(hiddenLatest, nav)
}

/**
 * Content for the settings link to report a problem. The count of [noted] problems is shown
 * under it; with none, nothing is shown there.
 */
fun reportProblemContent(noted: Int, nav: Nav): @Composable () -> Unit = {
    SettingsLink(
        Words.of(R.string.settings_report_problem),
        if (noted == 0) null else Words.many(R.plurals.settings_problems_noted, noted, Words.number(noted)),
        remember(nav) { { nav.reportProblem() } },
    )
}
