/*
 * Renders one row of a show's settings screen as a composable lambda, chosen by kind. Kinds 0 to 2
 * draw a choice row from a Triple or Pair item, and any other kind draws a stepper row for
 * skipping the first or last seconds. Each branch reads the current ShowRules to mark the
 * selection. It remembers its click handlers, rebuilding them only when the library instance,
 * show id or option value changes.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.galrator.android.Words
import app.galrator.android.model.Library
import app.galrator.android.model.ShowRules
import app.kompakt.podcasts.R

// Falls back to the bundled English strings when no resources are set.
private fun localString(id: Int): String {
    val resources = Words.resources
    return if (resources == null) {
        // The resource id maps to a name and the name to an English template; a missing id or name
        // formats an empty template, and no format arguments are passed.
        Words.English.format(emptyArray(), Words.English.strings[Words.English.names[id]] ?: "")
    } else {
        resources.getString(id)
    }
}

/**
 * The item is invoked with a type fixed by the kind, and a mismatched item fails its cast.
 */
internal class ShowSettingsRowContent(
    private val rules: ShowRules,
    private val library: Library,
    private val id: String,
    private val kind: Int,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(p1: Any?) {
        when (this.kind) {
            0 -> {
                val item = p1 as Triple<String, String, String>
                val (value, title, hint) = item
                // Selection compares against getMode(rules), unlike the field reads used by the
                // other two choice kinds.
                val selected = getMode(rules) == value
                // A new handler is built when library, id or value differ, so an old closure never
                // acts on another show or option.
                val onClick = remember(library, id, value) { ShowSettingsChoiceAction(library, id, value, 0) }
                ChoiceRow(title, selected, hint, onClick)
            }

            1 -> {
                val item = p1 as Pair<String, String>
                val (value, title) = item
                // Chapter items are Pairs with no hint, so ChoiceRow gets null where kinds 0 and 2
                // pass a hint.
                val selected = rules.chapterMode == value
                val onClick = remember(library, id, value) { ShowSettingsChoiceAction(library, id, value, 1) }
                ChoiceRow(title, selected, null, onClick)
            }

            2 -> {
                val item = p1 as Triple<String, String, String>
                val (value, title, hint) = item
                val selected = rules.newEpisodes == value
                val onClick = remember(library, id, value) { ShowSettingsChoiceAction(library, id, value, 2) }
                ChoiceRow(title, selected, hint, onClick)
            }

            else -> {
                // Other kinds take a Boolean: true builds the skip-first stepper from
                // skipIntroSeconds, and false builds the skip-last stepper from skipOutroSeconds.
                val include = p1 as Boolean
                if (include) {
                    val label = localString(R.string.home_skip_first)
                    val seconds = rules.skipIntroSeconds.toInt()
                    // The seconds count picks the plural form and is also formatted by
                    // Words.number; for example, 30 selects the plural entry for 30 and shows the
                    // localized 30.
                    val value = Words.many(R.plurals.home_seconds_short, seconds, Words.number(seconds))
                    // Step handlers depend only on library and id, because no amount is captured;
                    // kinds 0 and 1 are the intro decrease and increase.
                    val onDecrease = remember(library, id) { ShowSettingsStepAction(library, id, 0) }
                    val onIncrease = remember(library, id) { ShowSettingsStepAction(library, id, 1) }
                    StepRow(label, value, onDecrease, onIncrease)
                } else {
                    val label = localString(R.string.home_skip_last)
                    val seconds = rules.skipOutroSeconds.toInt()
                    val value = Words.many(R.plurals.home_seconds_short, seconds, Words.number(seconds))
                    // Kinds 2 and 3 are the outro decrease and increase.
                    val onDecrease = remember(library, id) { ShowSettingsStepAction(library, id, 2) }
                    val onIncrease = remember(library, id) { ShowSettingsStepAction(library, id, 3) }
                    StepRow(label, value, onDecrease, onIncrease)
                }
            }
        }
    }
}
