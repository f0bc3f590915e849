/*
 * Composable lambda body with two uses, chosen by constructor. Kind 0 draws a toggle row for one
 * skippable segment kind of a show, followed by a divider. Kind 1 draws a feed-sort choice row.
 * The private constructor stores its fields generically: r, lib and id hold the rules, library and
 * show id for kind 0, and the pick callback, settings state and option value for kind 1. Kind 0
 * remembers its switch handler until its inputs change.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import app.galrator.android.Words
import app.galrator.android.model.Library
import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules
import app.kompakt.podcasts.R

// Falls back to the bundled English strings when no resources are set.
private fun localString(id: Int): String {
    val resources = Words.resources
    return if (resources == null) {
        Words.English.format(emptyArray(), Words.English.strings[Words.English.names[id]] ?: "")
    } else {
        resources.getString(id)
    }
}

internal class ShowSettingsKindContent private constructor(
    private val key: String,
    private val r: Any,
    private val lib: Any,
    private val id: String,
    private val kind: Int,
) {
    constructor(key: String, rules: ShowRules, library: Library, id: String) : this(key, rules, library, id, 0)

    /**
     * Arguments are reordered here: key becomes the label, r the callback, lib the state and id
     * the option value.
     */
    constructor(label: String, value: String, onPick: Function0<Unit>, state: MutableState<Settings.Values>) :
        this(label, onPick, state, value, 1)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (this.kind) {
            0 -> {
                // Any key not listed here gets the custom-kind label.
                val label = when (key) {
                    "intro" -> localString(R.string.work_kind_intro)
                    "outro" -> localString(R.string.work_kind_outro)
                    "ad" -> localString(R.string.work_kind_ad)
                    "selfPromotion" -> localString(R.string.work_kind_self_promotion)
                    "themeSong" -> localString(R.string.work_kind_theme_song)
                    "housekeeping" -> localString(R.string.work_kind_housekeeping)
                    else -> localString(R.string.work_kind_custom)
                }
                // The switch is on when the show's skipKinds contains this key; toggling it adds
                // or removes the same key in the same show's rules.
                val checked = (r as ShowRules).skipKinds.contains(key)
                val onCheckedChange = remember(lib, id, key) {
                    { on: Boolean -> (lib as Library).updateRules(id, CommonKtExternalSyntheticLambda44(on, key) as (ShowRules) -> ShowRules) }
                }
                SwitchRow(label, null, checked, onChange = onCheckedChange)
                RowDivider()
            }

            else -> {
                // Example: when feedSort equals this row's value, this is the selected row among
                // the sort choices.
                val selected = (lib as MutableState<Settings.Values>).value.feedSort == id
                val onPick = r as Function0<Unit>
                ChoiceRow(key, selected, null, onPick)
            }
        }
    }
}
