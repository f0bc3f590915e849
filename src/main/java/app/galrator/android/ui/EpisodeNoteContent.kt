/*
 * Draws one piece of an episode's notes area, and kind picks the look. Kind 0 shows the summary as
 * padded body text. Kind 1 shows it as a Note. Any other kind shows a forget action whose label
 * comes from resources, or from the built-in English table when no resources are loaded.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.galrator.android.Actions
import app.galrator.android.Words
import app.kompakt.podcasts.R

// kind 0 shows the summary text, 1 a note line, anything else the "forget" action.
class EpisodeNoteContent(
    private val summary: String,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                Text(
                    text = summary,
                    modifier = Modifier.padding(Space.Margin, 14.dp, Space.Margin, 14.dp),
                    style = MaterialTheme.typography.bodyMedium)
            }
            1 -> {
                // Leading whitespace is trimmed for display, and a summary that starts with two
                // spaces is instead drawn indented by 12dp.
                Note(
                    text = summary.trimStart(),
                    modifier = if (summary.startsWith("  ")) Modifier.padding(start = 12.dp) else Modifier)
            }
            else -> {
                val resources = Words.resources
                val label = if (resources == null) {
                    Words.English.format(
                        arrayOf<Any?>(),
                        Words.English.strings[Words.English.names[R.string.home_forget]] ?: "",
                    )
                } else {
                    resources.getString(R.string.home_forget)
                }
                // Here summary serves as the key passed to Actions.forget, and the remember is
                // keyed on it so the lambda follows it.
                ActionRow(label, remember(summary) {
                    { Actions.forget(summary) }
                })
            }
        }
    }
}
