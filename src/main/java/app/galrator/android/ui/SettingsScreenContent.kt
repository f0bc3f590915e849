/*
 * Draws the entries of the settings screen and its two action buttons as one composable function
 * object that takes a Composer and change flags. invoke casts its arguments and routes by classId:
 * 0 is the search icon, 1 the legal link, 2 the credits, 3 the scan-setup link, 4 the sign-in
 * link, 5 the snips link, 6 the filled button, and any other value the outlined button. Every
 * branch follows one pattern: skip when allowed, resolve any label text, remember a click handler
 * keyed on nav inside a replace group, then call the shared row or button composable. nav is the
 * only shared state, and each handler receives it.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.work.`NetworkType$EnumUnboxingLocalUtility`
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.edit.SnipExport
import app.kompakt.podcasts.R
import kotlin.math.MathKt

// One class serves several entries of the settings screen; classId selects which entry is drawn.
class SettingsScreenContent(val classId: Int, val nav: Nav) : (Any?, Any?) -> Any? {
    /**
     * p0 must be a Composer and p1 a Number, or the casts throw; every branch returns Unit.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (classId) {
            0 -> {
                searchIcon(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            1 -> {
                legalLink(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            2 -> {
                credits(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            3 -> {
                scanSetupLink(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            4 -> {
                signInLink(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            5 -> {
                snipsLink(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            6 -> {
                filledButton(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
            else -> {
                outlinedButton(p0 as Composer, (p1 as Number).toInt())
                return Unit
            }
        }
    }

    private fun searchIcon(composer: Composer, changed: Int) {
        // This is the negated skip test: the body runs unless the low two bits of the flags are 2
        // and the composer allows skipping, in which case skipToGroupEnd keeps the earlier output.
        if ((changed and 3) != 2 || !composer.skipping) {
            // Without loaded resources the built-in English strings are used.
            val resources = Words.resources
            val label = if (resources == null) {
                val strings = Words.English.strings
                // The English lookup may give null; the elvis below then formats an empty string
                // with no arguments.
                val text = `NetworkType$EnumUnboxingLocalUtility`.m(
                    R.string.settings_search,
                    Words.English.getNames(),
                    strings,
                ) as String?
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_search)
            }
            composer.startReplaceGroup(-1752700579)
            // Only nav feeds the handler, so nav alone decides whether the remembered one is
            // reused.
            val navChanged = composer.changed(nav)
            var onClick = composer.rememberedValue()
            // Composer.Empty shows that nothing is remembered yet, so the first composition always
            // builds the handler.
            if (navChanged || onClick === Composer.Empty) {
                onClick = `CommonKt$$ExternalSyntheticLambda0`(29, nav)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            // The label goes to PressIcon together with a fixed content lambda from
            // ComposableSingletons$SettingsScreensKt.
            CommonKt.PressIcon(
                label,
                onClick as () -> Unit,
                `ComposableSingletons$SettingsScreensKt`.lambda_1,
                composer,
                384,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun legalLink(composer: Composer, changed: Int) {
        if ((changed and 3) != 2 || !composer.skipping) {
            val resources = Words.resources
            // Same fallback as the search label: loaded resources first, otherwise the built-in
            // English table.
            val label = if (resources == null) {
                val strings = Words.English.strings
                val text = `NetworkType$EnumUnboxingLocalUtility`.m(
                    R.string.settings_legal,
                    Words.English.getNames(),
                    strings,
                ) as String?
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_legal)
            }
            composer.startReplaceGroup(1242024361)
            val navChanged = composer.changed(nav)
            var onClick = composer.rememberedValue()
            if (navChanged || onClick === Composer.Empty) {
                onClick = `CommonKt$$ExternalSyntheticLambda0`(10, nav)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            // null is passed where the scan-setup and snips links pass a second text.
            SettingsScreensKt.SettingsLink(label, null, onClick as () -> Unit, composer, 48)
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun credits(composer: Composer, changed: Int) {
        if ((changed and 3) != 2 || !composer.skipping) {
            composer.startReplaceGroup(1242033922)
            val navChanged = composer.changed(nav)
            var onClick = composer.rememberedValue()
            if (navChanged || onClick === Composer.Empty) {
                onClick = `CommonKt$$ExternalSyntheticLambda0`(11, nav)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            // Credits gets no label from here; it receives only the remembered handler.
            SettingsScreensKt.Credits(onClick as () -> Unit, composer, 0)
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun scanSetupLink(composer: Composer, changed: Int) {
        if ((changed and 3) != 2 || !composer.skipping) {
            // Both texts come from Words.of, not from the inline resources-or-English branch that
            // the other entries spell out.
            val title = Words.of(R.string.settings_scan_setup_qr)
            val subtitle = Words.of(R.string.settings_scan_setup_qr_value)
            composer.startReplaceGroup(2112012862)
            val navChanged = composer.changed(nav)
            var onClick = composer.rememberedValue()
            if (navChanged || onClick === Composer.Empty) {
                onClick = `CommonKt$$ExternalSyntheticLambda0`(12, nav)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            SettingsScreensKt.SettingsLink(title, subtitle, onClick as () -> Unit, composer, 0)
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun signInLink(composer: Composer, changed: Int) {
        // Same layout as the legal link: a label resolved with the fallback, no second text, and a
        // handler keyed on nav.
        if ((changed and 3) != 2 || !composer.skipping) {
            val resources = Words.resources
            val label = if (resources == null) {
                val strings = Words.English.strings
                val text = `NetworkType$EnumUnboxingLocalUtility`.m(
                    R.string.settings_sign_in,
                    Words.English.getNames(),
                    strings,
                ) as String?
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_sign_in)
            }
            composer.startReplaceGroup(-947058016)
            val navChanged = composer.changed(nav)
            var onClick = composer.rememberedValue()
            if (navChanged || onClick === Composer.Empty) {
                onClick = `CommonKt$$ExternalSyntheticLambda0`(19, nav)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            SettingsScreensKt.SettingsLink(label, null, onClick as () -> Unit, composer, 48)
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun snipsLink(composer: Composer, changed: Int) {
        if ((changed and 3) != 2 || !composer.skipping) {
            val resources = Words.resources
            val label = if (resources == null) {
                val strings = Words.English.strings
                val text = `NetworkType$EnumUnboxingLocalUtility`.m(
                    R.string.settings_tab_snips,
                    Words.English.getNames(),
                    strings,
                ) as String?
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_tab_snips)
            }
            // Each connected entry is mapped to text and the results are joined with a comma and a
            // space, so if the transform yields A and B the subtitle reads "A, B".
            var connected = SnipExport.connected()
                .joinToString(", ", transform = `ScreensKt$$ExternalSyntheticLambda8`(18) as (Any?) -> CharSequence)
            // An empty connection list joins to an empty string, and a single entry whose text is
            // blank also counts as blank; in either case the not-connected text is shown.
            if (connected.isBlank()) {
                val notConnectedResources = Words.resources
                connected = if (notConnectedResources == null) {
                    val strings = Words.English.strings
                    val text = `NetworkType$EnumUnboxingLocalUtility`.m(
                        R.string.settings_not_connected,
                        Words.English.getNames(),
                        strings,
                    ) as String?
                    Words.English.format(arrayOf<Any>(), text ?: "")
                } else {
                    notConnectedResources.getString(R.string.settings_not_connected)
                }
            }
            composer.startReplaceGroup(-442898022)
            val navChanged = composer.changed(nav)
            var onClick = composer.rememberedValue()
            if (navChanged || onClick === Composer.Empty) {
                // This handler comes from a different factory than the other links but is still
                // keyed only on nav.
                onClick = `WelcomeScreenKt$WelcomeScreen$1$1$1$2$$ExternalSyntheticLambda0`(6, nav)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            SettingsScreensKt.SettingsLink(label, connected, onClick as () -> Unit, composer, 0)
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun filledButton(composer: Composer, changed: Int) {
        // Same skip test as the entries above; no label is resolved here because the button
        // content is a fixed lambda.
        if ((changed and 3) != 2 || !composer.skipping) {
            composer.startReplaceGroup(-126149726)
            val navChanged = composer.changed(nav)
            var onClick = composer.rememberedValue()
            if (navChanged || onClick === Composer.Empty) {
                onClick = `WelcomeScreenKt$WelcomeScreen$1$1$1$2$$ExternalSyntheticLambda0`(0, nav)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            // The button gets 16 dp of padding at start, top and end, and none at the bottom.
            val f = 16.dp
            // The button fills the width; its content is lambda_5 from
            // ComposableSingletons$WelcomeScreenKt, and the remaining nulls and numbers are passed
            // unchanged.
            MathKt.ButtonMMD(
                onClick as () -> Unit,
                Modifier.fillMaxWidth().padding(start = f, top = f, end = f),
                false,
                null,
                null,
                null,
                null,
                `ComposableSingletons$WelcomeScreenKt`.lambda_5,
                composer,
                12582912,
                124,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun outlinedButton(composer: Composer, changed: Int) {
        if ((changed and 3) != 2 || !composer.skipping) {
            composer.startReplaceGroup(-126140188)
            val navChanged = composer.changed(nav)
            var onClick = composer.rememberedValue()
            if (navChanged || onClick === Composer.Empty) {
                onClick = `WelcomeScreenKt$WelcomeScreen$1$1$1$2$$ExternalSyntheticLambda0`(10, nav)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            val f = 16.dp
            // Compared with the filled button, only the top padding (8 dp instead of 16 dp), the
            // content lambda and the handler index differ.
            MathKt.OutlinedButtonMMD(
                onClick as () -> Unit,
                Modifier.fillMaxWidth().padding(start = f, top = 8.dp, end = f),
                false,
                null,
                null,
                null,
                null,
                `ComposableSingletons$WelcomeScreenKt`.lambda_6,
                composer,
                12582912,
                124,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
