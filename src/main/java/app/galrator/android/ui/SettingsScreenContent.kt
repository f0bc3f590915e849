/*
 * Draws the entries of the settings screen and its two action buttons as one composable function
 * object. invoke routes by classId:
 * 0 is the search icon, 1 the legal link, 2 the credits, 3 the scan-setup link, 4 the sign-in
 * link, 5 the snips link, 6 the filled button, and any other value the outlined button. Every
 * branch follows one pattern: resolve any label text, remember a click handler keyed on nav, then
 * call the shared row or button composable. nav is the only shared state, and each handler
 * receives it.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.edit.SnipExport
import app.kompakt.podcasts.R
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.text.TextMMD

// One class serves several entries of the settings screen; classId selects which entry is drawn.
class SettingsScreenContent(val classId: Int, val nav: Nav) {
    /** Draws the entry that classId names. */
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                searchIcon()
            }
            1 -> {
                legalLink()
            }
            2 -> {
                credits()
            }
            3 -> {
                scanSetupLink()
            }
            4 -> {
                signInLink()
            }
            5 -> {
                snipsLink()
            }
            6 -> {
                filledButton()
            }
            else -> {
                outlinedButton()
            }
        }
    }

    @Composable
    private fun searchIcon() {
            // Without loaded resources the built-in English strings are used.
            val resources = Words.resources
            val label = if (resources == null) {
                val strings = Words.English.strings
                // The English lookup may give null; the elvis below then formats an empty string
                // with no arguments.
                val text = strings[Words.English.names[R.string.settings_search]]
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_search)
            }
            // Only nav feeds the handler, so nav alone decides whether the remembered one is
            // reused.
            val onClick = remember(nav) { NavigateAction(29, nav) }
            // The label goes to PressIcon together with a fixed content lambda (the magnifier of
            // ScreensLambda2).
            PressIcon(
                label,
                onClick as () -> Unit,
            ) { ScreensLambda2.INSTANCE8() }
    }

    @Composable
    private fun legalLink() {
            val resources = Words.resources
            // Same fallback as the search label: loaded resources first, otherwise the built-in
            // English table.
            val label = if (resources == null) {
                val strings = Words.English.strings
                val text = strings[Words.English.names[R.string.settings_legal]]
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_legal)
            }
            val onClick = remember(nav) { NavigateAction(10, nav) }
            // null is passed where the scan-setup and snips links pass a second text.
            SettingsLink(label, null, onClick as () -> Unit)
    }

    @Composable
    private fun credits() {
            val onClick = remember(nav) { NavigateAction(11, nav) }
            // Credits gets no label from here; it receives only the remembered handler.
            Credits(onClick as () -> Unit)
    }

    @Composable
    private fun scanSetupLink() {
            // Both texts come from Words.of, not from the inline resources-or-English branch that
            // the other entries spell out.
            val title = Words.of(R.string.settings_scan_setup_qr)
            val subtitle = Words.of(R.string.settings_scan_setup_qr_value)
            val onClick = remember(nav) { NavigateAction(12, nav) }
            SettingsLink(title, subtitle, onClick as () -> Unit)
    }

    @Composable
    private fun signInLink() {
        // Same layout as the legal link: a label resolved with the fallback, no second text, and a
        // handler keyed on nav.
            val resources = Words.resources
            val label = if (resources == null) {
                val strings = Words.English.strings
                val text = strings[Words.English.names[R.string.settings_sign_in]]
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_sign_in)
            }
            val onClick = remember(nav) { NavigateAction(19, nav) }
            SettingsLink(label, null, onClick as () -> Unit)
    }

    @Composable
    private fun snipsLink() {
            val resources = Words.resources
            val label = if (resources == null) {
                val strings = Words.English.strings
                val text = strings[Words.English.names[R.string.settings_tab_snips]]
                Words.English.format(arrayOf<Any>(), text ?: "")
            } else {
                resources.getString(R.string.settings_tab_snips)
            }
            // Each connected entry is mapped to text and the results are joined with a comma and a
            // space, so if the transform yields A and B the subtitle reads "A, B".
            var connected = SnipExport.connected()
                .joinToString(", ", transform = ScreensLambda(18) as (Any?) -> CharSequence)
            // An empty connection list joins to an empty string, and a single entry whose text is
            // blank also counts as blank; in either case the not-connected text is shown.
            if (connected.isBlank()) {
                val notConnectedResources = Words.resources
                connected = if (notConnectedResources == null) {
                    val strings = Words.English.strings
                    val text = strings[Words.English.names[R.string.settings_not_connected]]
                    Words.English.format(arrayOf<Any>(), text ?: "")
                } else {
                    notConnectedResources.getString(R.string.settings_not_connected)
                }
            }
            // This handler comes from a different factory than the other links but is still
            // keyed only on nav.
            val onClick = remember(nav) { OpenScreenAction(6, nav) }
            SettingsLink(label, connected, onClick as () -> Unit)
    }

    @Composable
    private fun filledButton() {
        // No label is resolved here because the button content is a fixed label.
            val onClick = remember(nav) { OpenScreenAction(0, nav) }
            // The button gets 16 dp of padding at start, top and end, and none at the bottom.
            val f = 16.dp
            // The button fills the width; its content is the add-a-podcast label.
            ButtonMMD(
                onClick as () -> Unit,
                Modifier.fillMaxWidth().padding(start = f, top = f, end = f),
            ) { TextMMD(Words.of(R.string.home_add_podcast)) }
    }

    @Composable
    private fun outlinedButton() {
            val onClick = remember(nav) { OpenScreenAction(10, nav) }
            val f = 16.dp
            // Compared with the filled button, only the top padding (8 dp instead of 16 dp), the
            // label and the handler index differ.
            OutlinedButtonMMD(
                onClick as () -> Unit,
                Modifier.fillMaxWidth().padding(start = f, top = 8.dp, end = f),
            ) { TextMMD(Words.of(R.string.home_welcome_set_up_ai)) }
    }
}
