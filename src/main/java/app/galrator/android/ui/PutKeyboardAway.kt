/*
 * No-argument callback that dismisses the keyboard with the helper chosen by the screen code,
 * without navigating.
 */
package app.galrator.android.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

// screen: 0 for the episode search, anything else for the settings search
private class PutKeyboardAway(
        private val keyboard: SoftwareKeyboardController,
        private val focus: FocusManager,
        private val screen: Int
) : Function0<Unit> {
    override fun invoke() {
        when (screen) {
            // Only the exact value 0 selects the episode helper.
            0 -> putKeyboardAway(keyboard, focus)
            else -> putKeyboardAway(keyboard, focus)
        }
    }
}
