/*
 * Renders one row of a show's settings screen as a composable lambda, chosen by kind. Kinds 0 to 2
 * draw a choice row from a Triple or Pair item, and any other kind draws a stepper row for
 * skipping the first or last seconds. Each branch reads the current ShowRules to mark the
 * selection. It caches its click handlers in the composer, rebuilding them only when the library
 * instance, show id or option value changes.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composer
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
 * p1, p2 and p3 are the item, the Composer and the change-flag int. The kind fixes the type p1
 * must have, and a mismatched item fails its cast.
 */
internal class ShowSettingsRowContent(
    private val rules: ShowRules,
    private val library: Library,
    private val id: String,
    private val kind: Int,
) : Function3<Any?, Any?, Any?, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val composer = p2 as Composer
        // Bits 0x2 and 0x4 record whether the item is known to be unchanged or changed; when
        // neither is set, the composer is asked and one of them is filled in.
        var dirty = (p3 as Number).toInt()
        when (this.kind) {
            0 -> {
                val item = p1 as Triple<String, String, String>
                if (dirty and 6 == 0) dirty = dirty or (if (composer.changed(item)) 4 else 2)
                // The body is skipped only when the masked bits equal 0x12 (force bit 0x1 clear,
                // item unchanged, bit 0x10 set) and the composer permits skipping.
                if (dirty and 0x13 == 0x12 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                val (value, title, hint) = item
                // Selection compares against getMode(rules), unlike the field reads used by the
                // other two choice kinds.
                val selected = getMode(rules) == value
                // Each remember site has its own fixed-key replace group, so its cached slot is
                // found at the same position on every recomposition.
                composer.startReplaceGroup(1366108652)
                // The infix or does not short-circuit, so every changed call runs and the
                // composer's slot reads stay in the same order each time.
                val changed = composer.changedInstance(library) or composer.changed(id) or composer.changed(value)
                var onClick = composer.rememberedValue()
                // Composer.Empty means nothing has been remembered yet. A new handler is also
                // built when library, id or value differ, so an old closure never acts on another
                // show or option.
                if (changed || onClick === Composer.Empty) {
                    onClick = ShowSettingsChoiceAction(library, id, value, 0)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceGroup()
                ChoiceRow(title, selected, hint, onClick as () -> Unit, composer, 0, 0)
            }

            1 -> {
                val item = p1 as Pair<String, String>
                if (dirty and 6 == 0) dirty = dirty or (if (composer.changed(item)) 4 else 2)
                if (dirty and 0x13 == 0x12 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                val (value, title) = item
                // Chapter items are Pairs with no hint, so ChoiceRow gets null and 4 as its last
                // argument, where kinds 0 and 2 pass a hint and 0.
                val selected = rules.chapterMode == value
                composer.startReplaceGroup(1366130313)
                val changed = composer.changedInstance(library) or composer.changed(id) or composer.changed(value)
                var onClick = composer.rememberedValue()
                if (changed || onClick === Composer.Empty) {
                    onClick = ShowSettingsChoiceAction(library, id, value, 1)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceGroup()
                ChoiceRow(title, selected, null, onClick as () -> Unit, composer, 0, 4)
            }

            2 -> {
                val item = p1 as Triple<String, String, String>
                if (dirty and 6 == 0) dirty = dirty or (if (composer.changed(item)) 4 else 2)
                if (dirty and 0x13 == 0x12 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                val (value, title, hint) = item
                val selected = rules.newEpisodes == value
                composer.startReplaceGroup(1366162748)
                val changed = composer.changedInstance(library) or composer.changed(id) or composer.changed(value)
                var onClick = composer.rememberedValue()
                if (changed || onClick === Composer.Empty) {
                    onClick = ShowSettingsChoiceAction(library, id, value, 2)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceGroup()
                ChoiceRow(title, selected, hint, onClick as () -> Unit, composer, 0, 0)
            }

            else -> {
                // Other kinds take a Boolean: true builds the skip-first stepper from
                // skipIntroSeconds, and false builds the skip-last stepper from skipOutroSeconds.
                val include = p1 as Boolean
                if (dirty and 6 == 0) dirty = dirty or (if (composer.changed(include)) 4 else 2)
                if (dirty and 0x13 == 0x12 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                if (include) {
                    // The two branches use different outer group keys, so flipping include never
                    // reuses the other branch's cached handlers.
                    composer.startReplaceGroup(1366274591)
                    val label = localString(R.string.home_skip_first)
                    val seconds = rules.skipIntroSeconds.toInt()
                    // The seconds count picks the plural form and is also formatted by
                    // Words.number; for example, 30 selects the plural entry for 30 and shows the
                    // localized 30.
                    val value = Words.many(R.plurals.home_seconds_short, seconds, Words.number(seconds))
                    composer.startReplaceGroup(1366277155)
                    // Step handlers depend only on library and id, because no amount is captured;
                    // kinds 0 and 1 are the intro decrease and increase.
                    val decreaseChanged = composer.changedInstance(library) or composer.changed(id)
                    var onDecrease = composer.rememberedValue()
                    if (decreaseChanged || onDecrease === Composer.Empty) {
                        onDecrease = ShowSettingsStepAction(library, id, 0)
                        composer.updateRememberedValue(onDecrease)
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1366280759)
                    val increaseChanged = composer.changedInstance(library) or composer.changed(id)
                    var onIncrease = composer.rememberedValue()
                    if (increaseChanged || onIncrease === Composer.Empty) {
                        onIncrease = ShowSettingsStepAction(library, id, 1)
                        composer.updateRememberedValue(onIncrease)
                    }
                    composer.endReplaceGroup()
                    StepRow(label, value, onDecrease as () -> Unit, onIncrease as () -> Unit, composer, 0)
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(1366284222)
                    val label = localString(R.string.home_skip_last)
                    val seconds = rules.skipOutroSeconds.toInt()
                    val value = Words.many(R.plurals.home_seconds_short, seconds, Words.number(seconds))
                    composer.startReplaceGroup(1366286755)
                    val decreaseChanged = composer.changedInstance(library) or composer.changed(id)
                    var onDecrease = composer.rememberedValue()
                    if (decreaseChanged || onDecrease === Composer.Empty) {
                        // Kinds 2 and 3 are the outro decrease and increase.
                        onDecrease = ShowSettingsStepAction(library, id, 2)
                        composer.updateRememberedValue(onDecrease)
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1366290359)
                    val increaseChanged = composer.changedInstance(library) or composer.changed(id)
                    var onIncrease = composer.rememberedValue()
                    if (increaseChanged || onIncrease === Composer.Empty) {
                        onIncrease = ShowSettingsStepAction(library, id, 3)
                        composer.updateRememberedValue(onIncrease)
                    }
                    composer.endReplaceGroup()
                    StepRow(label, value, onDecrease as () -> Unit, onIncrease as () -> Unit, composer, 0)
                    composer.endReplaceGroup()
                }
            }
        }
    }
}
