/*
 * Composable lambda body with two uses, chosen by constructor. Kind 0 draws a toggle row for one
 * skippable segment kind of a show, followed by a divider. Kind 1 draws a feed-sort choice row.
 * The private constructor stores its fields generically: r, lib and id hold the rules, library and
 * show id for kind 0, and the pick callback, settings state and option value for kind 1. Each
 * branch caches its click handler in the composer until its inputs change.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composer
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
) : Function2<Any?, Any?, Unit> {
    constructor(key: String, rules: ShowRules, library: Library, id: String) : this(key, rules, library, id, 0)

    /**
     * Arguments are reordered here: key becomes the label, r the callback, lib the state and id
     * the option value.
     */
    constructor(label: String, value: String, onPick: Function0<Unit>, state: MutableState<Settings.Values>) :
        this(label, onPick, state, value, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as Composer
        when (this.kind) {
            0 -> {
                // p2 is the change-flag int; the row is skipped only when its low two bits equal
                // 0x2 and the composer permits skipping.
                if ((p2 as Number).toInt() and 0x3 == 0x2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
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
                // The switch is on when the show's skipKinds contains this key; toggling it calls
                // PageItemsAction with kind 9 for the same show and key.
                val checked = (r as ShowRules).skipKinds.contains(key)
                composer.startReplaceGroup(1366207981)
                val changed = composer.changedInstance(lib) or composer.changed(id) or composer.changed(key)
                var onCheckedChange = composer.rememberedValue()
                if (changed || onCheckedChange === Composer.Empty) {
                    onCheckedChange = PageItemsAction(lib as Library, id, key, 9)
                    composer.updateRememberedValue(onCheckedChange)
                }
                composer.endReplaceGroup()
                SwitchRow(label, null, checked, false, onCheckedChange as (Boolean) -> Unit, composer, 0x0, 0xa)
                RowDivider(0.0f, composer, 0x0, 0x1)
            }

            else -> {
                if ((p2 as Number).toInt() and 0x3 == 0x2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                // Example: when feedSort equals this row's value, this is the selected row among
                // the sort choices.
                val selected = (lib as MutableState<Settings.Values>).value.feedSort == id
                composer.startReplaceGroup(1579312059)
                val onPick = r as Function0<Unit>
                // The handler is rebuilt when the value or the onPick instance changes, so it
                // always calls the current callback with this row's value.
                val changed = composer.changed(id) or composer.changed(onPick)
                var onClick = composer.rememberedValue()
                if (changed || onClick === Composer.Empty) {
                    onClick = SettingsPickAction(onPick, id, 0)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceGroup()
                ChoiceRow(key, selected, null, onClick as () -> Unit, composer, 0x0, 0x4)
            }
        }
    }
}
