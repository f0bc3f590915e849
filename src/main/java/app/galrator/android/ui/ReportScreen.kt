/*
 * The report screen: a field for what went wrong and the Send button (sendReport posts the text
 * with the kept problem lines), then the kept problem lines as a paged list, one EpisodeNoteContent
 * note row per line, and sends the back gesture through nav. Only the first row is wrapped in a Column
 * under a section title, which comes from Android resources or, when those are missing, from the
 * English table.
 */
package app.galrator.android.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.text.TextMMD
import com.calralin.mmd.components.text_field.TextFieldMMD
import kotlinx.coroutines.launch
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Problems
import app.kompakt.podcasts.R

@Composable
internal fun ReportScreen(nav: Nav) {
    BackHandler { nav.back() }
    val lines = synchronized(Problems.lines) { Problems.lines.toList() }
    val text = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(Words.of(R.string.settings_report_problem), nav)
        PagedColumn(Modifier.fillMaxSize()) {
            item {
                TextFieldMMD(
                    text.value, { text.value = it },
                    Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 8.dp),
                    placeholder = { TextMMD(Words.of(R.string.app_report_placeholder)) },
                )
            }
            item {
                // The report is what was typed, then the kept lines; sending is off while it runs.
                ButtonMMD(
                    {
                        sending.value = true
                        val report = (listOf(text.value.trim(), "") + lines).joinToString("\n")
                        scope.launch { sendReport(report, nav, message, sending) }
                    },
                    Modifier.padding(horizontal = Space.Margin),
                    enabled = !sending.value,
                ) { TextMMD(Words.of(R.string.app_report_send), color = Color.White) }
                if (message.value.isNotEmpty()) Note(message.value)
            }
            lines.forEachIndexed { i, line ->
                item {
                    // The row is built once per item, so the first item and later ones render the same
                    // content and differ only in the title above it.
                    val row: @Composable () -> Unit = { EpisodeNoteContent(line, 1)() }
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
}
