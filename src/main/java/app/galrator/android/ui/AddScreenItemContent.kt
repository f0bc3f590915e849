/*
 * Draws the status item of the add screen's list: a row with a status text, then a hairline. The
 * status is derived from the shared busy, message and results states, so the row recomposes
 * whenever any of them changes. When there is nothing to report, it shows an import prompt and a
 * button that opens the document picker for an OPML file. stringOf supplies localized text and
 * falls back to English.
 */
package app.galrator.android.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import app.galrator.android.Words
import app.galrator.android.feeds.SearchResult
import app.kompakt.podcasts.R

// Status line above the search results; offers an OPML import while there is nothing to report.
internal class AddScreenItemContent(
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val results: MutableState<List<SearchResult>>,
    private val keyboard: SoftwareKeyboardController?,
    private val focus: FocusManager,
    private val opml: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Priority order: searching beats a message, and a message beats a result count. For
        // example, busy true with a message set still shows the searching text. With no results
        // and no message, status stays null.
        val status = if (busy.value) {
            stringOf(R.string.settings_add_searching)
        } else if (message.value != null) {
            message.value
        } else if (results.value.isNotEmpty()) {
            // With 3 results, this picks the plural form for 3 and fills in the formatted number.
            Words.many(R.plurals.settings_add_results, results.value.size, Words.number(results.value.size))
        } else {
            null
        }
        Row(modifier = Modifier.fillMaxWidth().padding(Space.Margin, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = status ?: stringOf(R.string.settings_add_import_prompt),
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.weight(1f).padding(end = 8.dp),
            )
            // The button appears only when status is null, which is the same case in which the
            // prompt text is shown.
            if (status == null) {
                OutlinedButton(onClick = { putKeyboardAway(keyboard, focus); opml.launch(arrayOf("*/*")) }) {
                    Text(stringOf(R.string.settings_add_opml))
                }
            }
        }
        // The hairline separates the status row from the items below it.
        Hairline()
        }
}

// Localized text, falling back to the built-in English strings while no resources are loaded.
private fun stringOf(id: Int): String =
    Words.resources?.getString(id)
        ?: Words.English.format(arrayOf(), Words.English.names[id]?.let { Words.English.strings[it] } ?: "")
