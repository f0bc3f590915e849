/*
 * Draws one selectable row of a settings pick screen as a composable function object that takes a
 * Composer and change flags. invoke casts its two arguments and routes by classId to one of four
 * row builders: 0 is skip back, 1 is skip forward, 2 is feed limit, and 3 or any other value is
 * refresh hours. Each builder turns value into a label. It marks the row selected when the
 * matching field of settingsState's current Settings.Values equals value. It then hands ChoiceRow
 * a click handler built from value, the same index and back, and remembers that handler across
 * recompositions.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.work.`NetworkType$EnumUnboxingLocalUtility`
import app.galrator.android.Words
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R

// One class serves the rows of several pick screens; classId selects the setting a row shows.
class PickScreenChoiceLambda(
    val value: Int,
    val back: () -> Unit,
    val settingsState: MutableState<Settings.Values>,
    val classId: Int,
) : (Any?, Any?) -> Any? {
    /**
     * p0 must be a Composer and p1 a Number, or the casts throw; every branch returns Unit.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (classId) {
            0 -> {
                skipBackRow(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            1 -> {
                skipForwardRow(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            2 -> {
                feedLimitRow(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            else -> {
                refreshHoursRow(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
        }
    }

    private fun skipBackRow(composer: Composer, changed: Int) {
        // When the low two bits of the change flags are 2 and the composer allows skipping,
        // nothing is recomputed and the row's earlier output stays in place.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // secondsText formats value as the label, so a skip back row and a skip forward row with
        // the same value read alike.
        val label = SettingsScreensKt.`_access$secondsText`(value)
        val selected = settingsState.value.skipBack == value
        composer.startReplaceGroup(1579292859)
        // The non-short-circuit or makes both changed calls run every time, so the composer
        // records value and back in the same slots on each pass.
        val inputsChanged = composer.changed(value) or composer.changed(back)
        var onClick = composer.rememberedValue()
        // Composer.Empty means nothing was remembered yet, as on first composition; the handler is
        // rebuilt then, or when value or back differ from the last pass.
        if (inputsChanged || onClick === Composer.Empty) {
            onClick = `SettingsScreensKt$SettingsPickScreen$2$1$1$$ExternalSyntheticLambda0`(value, 0, back)
            composer.updateRememberedValue(onClick)
        }
        // The replace group opened above is closed before ChoiceRow runs, so the remembered
        // handler sits in its own group and the row's content does not.
        composer.endReplaceGroup()
        SettingsScreensKt.ChoiceRow(label, selected, null, onClick as () -> Unit, composer, 0, 4)
    }

    private fun skipForwardRow(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val label = SettingsScreensKt.`_access$secondsText`(value)
        val selected = settingsState.value.skipForward == value
        composer.startReplaceGroup(1579303774)
        val inputsChanged = composer.changed(value) or composer.changed(back)
        var onClick = composer.rememberedValue()
        if (inputsChanged || onClick === Composer.Empty) {
            onClick = `SettingsScreensKt$SettingsPickScreen$2$1$1$$ExternalSyntheticLambda0`(value, 1, back)
            composer.updateRememberedValue(onClick)
        }
        composer.endReplaceGroup()
        SettingsScreensKt.ChoiceRow(label, selected, null, onClick as () -> Unit, composer, 0, 4)
    }

    private fun feedLimitRow(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // A negative limit means "all"; without loaded resources the built-in English strings are used.
        val label = if (value < 0) {
            val resources = Words.resources
            if (resources == null) {
                val strings = Words.English.strings
                // The English table lookup may return null; the elvis below turns that into an
                // empty string, which is formatted with no arguments.
                val text = `NetworkType$EnumUnboxingLocalUtility`.m(
                    R.string.settings_per_show_all,
                    Words.English.getNames(),
                    strings,
                ) as String?
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_per_show_all)
            }
        } else {
            // Zero and positive limits show as plain digits, so a value of 25 reads "25".
            value.toString()
        }
        val selected = settingsState.value.feedLimit == value
        composer.startReplaceGroup(1579322364)
        val inputsChanged = composer.changed(value) or composer.changed(back)
        var onClick = composer.rememberedValue()
        if (inputsChanged || onClick === Composer.Empty) {
            onClick = `SettingsScreensKt$SettingsPickScreen$2$1$1$$ExternalSyntheticLambda0`(value, 2, back)
            composer.updateRememberedValue(onClick)
        }
        composer.endReplaceGroup()
        SettingsScreensKt.ChoiceRow(label, selected, null, onClick as () -> Unit, composer, 0, 4)
    }

    private fun refreshHoursRow(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // value picks the plural form and Words.number(value) fills it in, so a value of 6 gives
        // the form for six with the number text for 6.
        val label = Words.many(R.plurals.settings_every_hours, value, Words.number(value))
        val selected = settingsState.value.refreshHours == value
        composer.startReplaceGroup(1579352121)
        val inputsChanged = composer.changed(value) or composer.changed(back)
        var onClick = composer.rememberedValue()
        if (inputsChanged || onClick === Composer.Empty) {
            // The index passed here matches this row's classId branch in invoke, as the other
            // three rows do with 0, 1 and 2.
            onClick = `SettingsScreensKt$SettingsPickScreen$2$1$1$$ExternalSyntheticLambda0`(value, 3, back)
            composer.updateRememberedValue(onClick)
        }
        composer.endReplaceGroup()
        SettingsScreensKt.ChoiceRow(label, selected, null, onClick as () -> Unit, composer, 0, 4)
    }
}
