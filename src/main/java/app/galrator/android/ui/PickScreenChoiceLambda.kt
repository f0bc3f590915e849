/*
 * Draws one selectable row of a settings pick screen as a composable function object. invoke
 * routes by classId to one of four
 * row builders: 0 is skip back, 1 is skip forward, 2 is feed limit, and 3 or any other value is
 * refresh hours. Each builder turns value into a label. It marks the row selected when the
 * matching field of settingsState's current Settings.Values equals value. It then hands ChoiceRow
 * a click handler built from value, the same index and back (SettingsPickCountAction), and
 * remembers that handler across recompositions.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.galrator.android.Words
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R

// One class serves the rows of several pick screens; classId selects the setting a row shows.
class PickScreenChoiceLambda(
    val value: Int,
    val back: () -> Unit,
    val settingsState: MutableState<Settings.Values>,
    val classId: Int,
) {
    /** Draws the row of the setting that classId names. */
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                skipBackRow()
            }
            1 -> {
                skipForwardRow()
            }
            2 -> {
                feedLimitRow()
            }
            else -> {
                refreshHoursRow()
            }
        }
    }

    @Composable
    private fun skipBackRow() {
        // secondsText formats value as the label, so a skip back row and a skip forward row with
        // the same value read alike.
        val label = secondsText(value)
        val selected = settingsState.value.skipBack == value
        val onClick = remember(value, back) { SettingsPickCountAction(value, 0, back) }
        ChoiceRow(label, selected, null, onClick)
    }

    @Composable
    private fun skipForwardRow() {
        val label = secondsText(value)
        val selected = settingsState.value.skipForward == value
        val onClick = remember(value, back) { SettingsPickCountAction(value, 1, back) }
        ChoiceRow(label, selected, null, onClick)
    }

    @Composable
    private fun feedLimitRow() {
        // A negative limit means "all"; without loaded resources the built-in English strings are used.
        val label = if (value < 0) {
            val resources = Words.resources
            if (resources == null) {
                val strings = Words.English.strings
                // The English table lookup may return null; the elvis below turns that into an
                // empty string, which is formatted with no arguments.
                val text = strings[Words.English.names[R.string.settings_per_show_all]]
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_per_show_all)
            }
        } else {
            // Zero and positive limits show as plain digits, so a value of 25 reads "25".
            value.toString()
        }
        val selected = settingsState.value.feedLimit == value
        val onClick = remember(value, back) { SettingsPickCountAction(value, 2, back) }
        ChoiceRow(label, selected, null, onClick)
    }

    @Composable
    private fun refreshHoursRow() {
        // value picks the plural form and Words.number(value) fills it in, so a value of 6 gives
        // the form for six with the number text for 6.
        val label = Words.many(R.plurals.settings_every_hours, value, Words.number(value))
        val selected = settingsState.value.refreshHours == value
        // The index passed here matches this row's classId branch in invoke, as the other
        // three rows do with 0, 1 and 2.
        val onClick = remember(value, back) { SettingsPickCountAction(value, 3, back) }
        ChoiceRow(label, selected, null, onClick)
    }
}
