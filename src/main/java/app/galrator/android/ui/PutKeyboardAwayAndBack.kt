/*
 * Callback that dismisses the keyboard through the helper matching the screen code and then
 * navigates back.
 */
package app.galrator.android.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.galrator.android.Nav

// screen: 0 for the episode search, anything else for the settings search
private class PutKeyboardAwayAndBack(
        private val nav: Nav,
        private val keyboard: SoftwareKeyboardController,
        private val focus: FocusManager,
        private val screen: Int
) : Function0<Unit> {
    override fun invoke() {
        when (screen) {
            0 -> putKeyboardAway(keyboard, focus)
            else -> putKeyboardAway(keyboard, focus)
        }
        // Navigation runs only after the keyboard helper returns, so the keyboard is handled
        // before the screen changes.
        nav.back()
    }
}
