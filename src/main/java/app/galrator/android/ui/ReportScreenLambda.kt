/*
 * Shows the kept problem lines as a paged list, one EpisodeNoteContent row per line with the
 * weekday shown, and sends the back gesture through nav. Only the first row is wrapped in a Column
 * under a section title, which comes from Android resources or, when those are missing, from the
 * English table.
 */
package app.galrator.android.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Problems
import app.kompakt.podcasts.R

@Composable
internal fun ReportScreen(nav: Nav) {
    BackHandler { nav.back() }
    val lines = Problems.lines
    PagedColumn {
        lines.forEachIndexed { i, line ->
            item {
                // The row is built once per item, so the first item and later ones render the same
                // content and differ only in the title above it.
                val row: @Composable () -> Unit = { EpisodeNoteContent(text = line, weekday = true) }
                // The first line is headed by a note that these lines go out with the report.
                if (i == 0) {
                    Column {
                        val resources = Words.resources
                        // Without resources, the title is formatted from Words.English with no
                        // arguments, and a missing entry gives an empty title.
                        val title = if (resources == null) {
                            Words.English.format(
                                emptyArray<Any>(),
                                Words.English.strings[Words.English.names[R.string.app_report_sent_with_it]] ?: ""
                            )
                        } else {
                            resources.getString(R.string.app_report_sent_with_it)
                        }
                        SectionTitle(title)
                        row()
                    }
                } else {
                    row()
                }
            }
        }
    }
}
