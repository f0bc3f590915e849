/*
 * Provides thirty Compose content blocks as Function2 objects that take a ComposerImpl and an
 * integer change mask and return Unit. The classId fixed at construction picks which branch of
 * invoke runs, and the companion object holds one shared instance per id. Most branches resolve
 * one string resource and pass it to Note, SectionTitle or TextMMD. If
 * Words.resources is null, they fall back to the built-in English table. Other branches build a
 * column node, remember a click handler for MathKt.OutlinedButtonMMD, call Hairline, or add a
 * 24-unit spacer. Every branch first runs the same skip test, so an unchanged call lets the
 * composer jump past the whole group.
 */
package app.galrator.android.ui

import android.content.res.Resources
import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.work.`NetworkType$EnumUnboxingLocalUtility`
import app.galrator.android.Actions
import app.galrator.android.Words
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD
import kotlin.math.MathKt
import kotlin.time.DurationKt

/**
 * Holds no state except classId, which is set once and only chooses a branch of invoke. Ids 0
 * through 28 each have their own branch. Any other value, including the 29 used by INSTANCE_29,
 * falls to the spacer branch. Because instances keep no per-call data, one instance can be shared
 * by every caller.
 */
class SnipsScreenLambda2(
    private val classId: Int,
) : Function2<Any, Any, Any> {

    /**
     * p1 must be a ComposerImpl and p2 a Number, or the casts in each branch throw
     * ClassCastException before anything is emitted. The result is always Unit. The work happens
     * as side effects on the composer.
     */
    override fun invoke(p1: Any, p2: Any): Any {
        // Dispatches on classId, so every call on a given instance takes the same branch.
        when (classId) {
            // Branch 0 emits nothing in either case. It only applies the skip test and moves the
            // composer to the end of the group when skipping is allowed.
            0 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        // Skipping needs both conditions: the low two bits of changed must equal 2, and the
        // composer must report skipping. For example, changed = 6 gives 6 and 3 = 2, so it skips
        // while composer.skipping is true. changed = 1 gives 1, so the body always runs.
        if (((changed) and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } }
            // Branch 1 shows the settings_gemini_daily_limit string through Note.
            1 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        // This is the inverse of the skip test. The body runs unless the low bits equal 2 and the
        // composer is skipping. For example, changed = 0 renders and changed = 2 with skipping
        // true jumps ahead.
        if (((changed) and 3) != 2 || !composer.skipping) {
            // The string takes no format arguments, so an empty array goes to the English
            // formatter.
            val args = arrayOf<Any>()
            // Words.resources is read on every composition, so a later change between null and
            // non-null switches the lookup path on the next recomposition of this block.
            val resources: Resources? = Words.resources
            val text: String
            // Without Android resources, fall back to the built-in English strings.
            if (resources == null) {
                val strings = Words.English.strings
                // With no Android resources, the template comes from
                // `NetworkType$EnumUnboxingLocalUtility`.m using the English names and strings
                // tables. The result is cast to String?, and a null is replaced by an empty string
                // so format always receives a non-null template.
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_gemini_daily_limit, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                // With resources present, the platform lookup uses the device's current
                // configuration and skips the English table entirely.
                text = resources.getString(R.string.settings_gemini_daily_limit)
            }
            // Both paths reach this call with a non-null String, and the second argument is always
            // null here.
            Note(text, null, composer, 0, 2)
        } else {
            // This jump keeps the composer's slot table aligned when the body is skipped, so
            // nothing inside the group is re-emitted.
            composer.skipToGroupEnd()
        } }
            // Branch 2 shows settings_gemini_limit_reached through Note, with the same
            // resource-or-English fallback.
            2 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_gemini_limit_reached, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_gemini_limit_reached)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 3 shows settings_gemini_privacy through Note.
            3 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_gemini_privacy, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_gemini_privacy)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 4 shows settings_gemini_privacy_only through Note.
            4 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_gemini_privacy_only, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_gemini_privacy_only)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 5 emits a column layout node by hand. It has a SectionTitle for battery
            // optimization followed by the first background step as a Note. Branch 21 runs the
            // same steps with the same strings.
            5 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            // Column layout node holding the title and the note.
            val companion = Modifier
            // The measure policy stacks children from the top and aligns them to the start edge.
            val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            // This hash is captured before the node starts, so the comparison below uses the key
            // of the current position.
            val compoundKeyHash = composer.compoundKeyHash
            // The current composition locals are read here and stored on the node below, so
            // children see the ambient values of this position.
            val localMap = composer.currentCompositionLocalScope()
            // The bare Modifier is materialized against this composer before the node is entered.
            val materialized = Actual_jvmKt.materializeModifier(composer, companion)
            val constructor = ComposeUiNode.Constructor
            // The node must start before any setter runs, and it is balanced by end(true) after
            // the children.
            composer.startReusableNode()
            // On first composition the node is created from the constructor. When recomposing, the
            // existing node is reused, and the setters below then update it in place.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            // The setters run in this order after the node is created or reused: measure policy,
            // composition locals, key hash when needed, then modifier.
            AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The guarded call runs when inserting or when the remembered value differs from
            // compoundKeyHash. A reused node whose stored hash already equals the current one
            // skips it.
            if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
            }
            // The materialized modifier is applied last, after the key hash step.
            AnchoredGroupPath.set_impl(composer, materialized, ComposeUiNode.SetModifier)
            // The children are emitted inside the node, so they become the column's contents in
            // this order.
            SectionTitle(Words.of(R.string.settings_background_in_battery_optimization), composer, 0)
            Note(Words.of(R.string.settings_background_step1), null, composer, 0, 2)
            // Closes the node begun by startReusableNode. Without it, every later group would nest
            // inside this column.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 6 remembers a click handler that calls Actions.openBatterySettings and passes
            // it to MathKt.OutlinedButtonMMD, padded by 16, with lambda_39 as its content.
            6 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            // The replace group with its fixed key scopes the remembered slot, so the handler is
            // looked up at the same position on every recomposition.
            composer.startReplaceGroup(884401067)
            var onClick = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet. The lambda is created once, stored, and
            // then reused, which keeps the same handler object across recompositions.
            if (onClick === Composer.Empty) {
                onClick = { Actions.openBatterySettings() }
                composer.updateRememberedValue(onClick)
            }
            // The stored value is cast back to a function type before it goes to the button.
            val function = onClick as Function0<*>
            // The replace group closes before the button call, so the button's own groups sit
            // outside it.
            composer.end(false)
            // The two trailing integers pass through to the button call unchanged.
            MathKt.OutlinedButtonMMD(function, SpacerKt.padding_3ABfNKs(Modifier, 16f),
                false, null, null, null, null, `ComposableSingletons$SettingsScreensKt`.lambda_39, composer,
                12582966, 124)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 7 resolves settings_groq_key_paste and passes it to
            // TextMMD rather than Note.
            7 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_groq_key_paste, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_groq_key_paste)
            }
            // Only the text is supplied. Every other argument is null, zero or false, and the mask
            // 131070 goes through as given.
            TextMMD(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                0, null, null, composer, 0, 0, 131070)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 8 builds the same kind of column node as branch 5, but its children are the
            // key-getting SectionTitle and the Groq steps intro Note.
            8 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val companion = Modifier
            val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            val compoundKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalScope()
            val materialized = Actual_jvmKt.materializeModifier(composer, companion)
            val constructor = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
            }
            AnchoredGroupPath.set_impl(composer, materialized, ComposeUiNode.SetModifier)
            // As in branch 5, the title comes first and the note second, inside the node opened
            // above.
            SectionTitle(Words.of(R.string.settings_key_getting), composer, 0)
            Note(Words.of(R.string.settings_groq_steps_intro), null, composer, 0, 2)
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 9 shows settings_groq_no_card through Note.
            9 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_groq_no_card, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_groq_no_card)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 10 shows settings_key_steps_online through Note.
            10 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_key_steps_online, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_key_steps_online)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 11 shows settings_groq_step1 through Note.
            11 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_groq_step1, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_groq_step1)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 12 shows settings_groq_step2 through Note.
            12 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_groq_step2, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_groq_step2)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 13 shows settings_groq_step3 through Note.
            13 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_groq_step3, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_groq_step3)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 14 shows settings_key_message_yourself through Note.
            14 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_key_message_yourself, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_key_message_yourself)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 15 uses Words.of instead of the inline resource check and passes the
            // app_label string as a format argument.
            15 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            // The app label is resolved first and then inserted into settings_background_step2.
            Note(Words.of(R.string.settings_background_step2, Words.of(R.string.app_label)), null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 16 shows settings_key_paste_step through Note.
            16 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_key_paste_step, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_key_paste_step)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 17 shows settings_groq_daily through Note.
            17 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_groq_daily, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_groq_daily)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 18 shows settings_groq_waits through Note.
            18 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_groq_waits, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_groq_waits)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 19 matches branch 6 except for its group key and its content, lambda_53. Both
            // buttons call Actions.openBatterySettings.
            19 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            // This key differs from branch 6's, so the two remembered handlers occupy separate
            // groups.
            composer.startReplaceGroup(2109197594)
            var onClick = composer.rememberedValue()
            if (onClick === Composer.Empty) {
                onClick = { Actions.openBatterySettings() }
                composer.updateRememberedValue(onClick)
            }
            val function = onClick as Function0<*>
            composer.end(false)
            MathKt.OutlinedButtonMMD(function, SpacerKt.padding_3ABfNKs(Modifier, 16f),
                false, null, null, null, null, `ComposableSingletons$SettingsScreensKt`.lambda_53, composer,
                12582966, 124)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 20 shows settings_background_step3 through Note.
            20 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.settings_background_step3, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.settings_background_step3)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 21 repeats branch 5's column with the same title and first step.
            21 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val companion = Modifier
            val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            val compoundKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalScope()
            val materialized = Actual_jvmKt.materializeModifier(composer, companion)
            val constructor = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
            }
            AnchoredGroupPath.set_impl(composer, materialized, ComposeUiNode.SetModifier)
            SectionTitle(Words.of(R.string.settings_background_in_battery_optimization), composer, 0)
            Note(Words.of(R.string.settings_background_step1), null, composer, 0, 2)
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 22 formats settings_background_step2_again with the app label as its
            // argument.
            22 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            Note(Words.of(R.string.settings_background_step2_again, Words.of(R.string.app_label)), null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 23 formats settings_background_step3_again with the app label as its
            // argument.
            23 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            Note(Words.of(R.string.settings_background_step3_again, Words.of(R.string.app_label)), null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 24 resolves snips_how_to_connect and shows it through SectionTitle rather
            // than Note.
            24 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.snips_how_to_connect, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.snips_how_to_connect)
            }
            SectionTitle(text, composer, 0)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 25 draws the home welcome title with an explicit style instead of going
            // through SectionTitle.
            25 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.home_welcome_title, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.home_welcome_title)
            }
            // Reading LocalTypography through the composer ties this block to the current theme,
            // so a theme change recomposes it with the new titleLarge.
            val titleLarge = composer.consume(TypographyKt.LocalTypography).titleLarge
            val weight = FontWeight.Bold
            // A 24 sp size and bold weight are passed alongside the titleLarge style.
            val fontSize = DurationKt.getSp(24)
            val companion = Modifier
            val padding = 16f
            // The padding receives 16, 16, 16 and then 4. The trailing integers pass through
            // unchanged.
            TextMMD(text, SpacerKt.padding_qDBjuR0(companion, padding, padding, padding, 4f), 0L, fontSize, null,
                weight, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleLarge, composer, 199680, 0,
                65492)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 26 shows home_welcome_intro through Note.
            26 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.home_welcome_intro, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.home_welcome_intro)
            }
            Note(text, null, composer, 0, 2)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 27 calls Hairline with a padding built from the defaulting variant, where 12
            // is given in the second position.
            27 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            Hairline(SpacerKt.`padding_qDBjuR0$default`(Modifier, 0.0f, 12f, 0.0f, 0.0f, 13), composer, 6, 0)
        } else {
            composer.skipToGroupEnd()
        } }
            // Branch 28 resolves home_welcome_ai_title and shows it through SectionTitle.
            28 -> { val composer = p1 as ComposerImpl
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            val args = arrayOf<Any>()
            val resources: Resources? = Words.resources
            val text: String
            if (resources == null) {
                val strings = Words.English.strings
                val template = `NetworkType$EnumUnboxingLocalUtility`.m(R.string.home_welcome_ai_title, Words.English.names, strings) as String?
                text = Words.English.format(args, template ?: "")
            } else {
                text = resources.getString(R.string.home_welcome_ai_title)
            }
            SectionTitle(text, composer, 0)
        } else {
            composer.skipToGroupEnd()
        } }
            else -> { val composer = p1 as ComposerImpl
        // The fallback branch serves every classId not matched above. Among the companion
        // instances, that is only 29.
        val changed = (p2 as Number).toInt()
        if (((changed) and 3) != 2 || !composer.skipping) {
            // Adds empty vertical space of height 24 and emits nothing else.
            SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier, 24f))
        } else {
            composer.skipToGroupEnd()
        } }
        }
        // Each branch returns Unit whether it rendered or skipped.
        return Unit
    }

    /**
     * Holds one prebuilt instance per id, so callers reuse shared objects instead of allocating a
     * new block on every composition.
     */
    companion object {
    /**
     * INSTANCE carries id 0, the branch that renders nothing.
     */
    val INSTANCE = SnipsScreenLambda2(classId = 0)
    val INSTANCE_1 = SnipsScreenLambda2(classId = 1)
    val INSTANCE_2 = SnipsScreenLambda2(classId = 2)
    val INSTANCE_3 = SnipsScreenLambda2(classId = 3)
    val INSTANCE_4 = SnipsScreenLambda2(classId = 4)
    val INSTANCE_5 = SnipsScreenLambda2(classId = 5)
    val INSTANCE_6 = SnipsScreenLambda2(classId = 6)
    val INSTANCE_7 = SnipsScreenLambda2(classId = 7)
    val INSTANCE_8 = SnipsScreenLambda2(classId = 8)
    val INSTANCE_9 = SnipsScreenLambda2(classId = 9)
    val INSTANCE_10 = SnipsScreenLambda2(classId = 10)
    val INSTANCE_11 = SnipsScreenLambda2(classId = 11)
    val INSTANCE_12 = SnipsScreenLambda2(classId = 12)
    val INSTANCE_13 = SnipsScreenLambda2(classId = 13)
    val INSTANCE_14 = SnipsScreenLambda2(classId = 14)
    val INSTANCE_15 = SnipsScreenLambda2(classId = 15)
    val INSTANCE_16 = SnipsScreenLambda2(classId = 16)
    val INSTANCE_17 = SnipsScreenLambda2(classId = 17)
    val INSTANCE_18 = SnipsScreenLambda2(classId = 18)
    val INSTANCE_19 = SnipsScreenLambda2(classId = 19)
    val INSTANCE_20 = SnipsScreenLambda2(classId = 20)
    val INSTANCE_21 = SnipsScreenLambda2(classId = 21)
    val INSTANCE_22 = SnipsScreenLambda2(classId = 22)
    val INSTANCE_23 = SnipsScreenLambda2(classId = 23)
    val INSTANCE_24 = SnipsScreenLambda2(classId = 24)
    val INSTANCE_25 = SnipsScreenLambda2(classId = 25)
    val INSTANCE_26 = SnipsScreenLambda2(classId = 26)
    val INSTANCE_27 = SnipsScreenLambda2(classId = 27)
    val INSTANCE_28 = SnipsScreenLambda2(classId = 28)
    /**
     * INSTANCE_29 has no dedicated branch and always reaches the 24-unit spacer.
     */
    val INSTANCE_29 = SnipsScreenLambda2(classId = 29)
    }
}
