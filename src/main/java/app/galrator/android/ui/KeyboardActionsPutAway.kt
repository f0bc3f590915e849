/*
 * Keyboard action handler that ignores its runner argument and only dismisses the keyboard with
 * the screen's helper; unlike the back variant, it leaves navigation alone.
 */
package app.galrator.android.ui

import androidx.compose.foundation.text.KeyboardActionRunner
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.platform.SoftwareKeyboardController

// screen: 0 for the episode search, anything else for the settings search
private class KeyboardActionsPutAway(
        private val keyboard: SoftwareKeyboardController,
        private val focus: FocusOwner,
        private val screen: Int
) : Function1<KeyboardActionRunner, Unit> {
    override fun invoke(it: KeyboardActionRunner) {
        when (screen) {
            // Any code other than 0, negatives included, goes to the settings helper.
            0 -> putKeyboardAway(keyboard, focus)
            else -> putSettingsKeyboardAway(keyboard, focus)
        }
    }
}
