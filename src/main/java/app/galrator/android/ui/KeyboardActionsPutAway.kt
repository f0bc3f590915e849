/*
 * Keyboard action handler that ignores its runner argument and only dismisses the keyboard with
 * the screen's helper; unlike the back variant, it leaves navigation alone.
 */
package app.galrator.android.ui

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

// screen: 0 for the episode search, anything else for the settings search
private class KeyboardActionsPutAway(
        private val keyboard: SoftwareKeyboardController,
        private val focus: FocusManager,
        private val screen: Int
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(it: KeyboardActionScope) {
        when (screen) {
            // Any code other than 0, negatives included, goes to the settings helper.
            0 -> putKeyboardAway(keyboard, focus)
            else -> putKeyboardAway(keyboard, focus)
        }
    }
}
