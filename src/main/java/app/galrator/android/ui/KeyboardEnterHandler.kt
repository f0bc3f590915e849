/*
 * Key handler that consumes both Enter keys and dismisses the keyboard with the screen's helper
 * when the key is released.
 */
package app.galrator.android.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController

// screen: 0 for the episode search, anything else for the settings search
private class KeyboardEnterHandler(
        private val keyboard: SoftwareKeyboardController,
        private val focus: FocusManager,
        private val screen: Int
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        val k: Key = event.key
        if (k == Key.Enter || k == Key.NumPadEnter) {
            // Key-down is consumed but does nothing, so one press acts once, on release, and
            // neither event reaches other handlers.
            if (event.type == KeyEventType.KeyUp) {
                when (screen) {
                    0 -> putKeyboardAway(keyboard, focus)
                    else -> putKeyboardAway(keyboard, focus)
                }
            }
            return true
        }
        // Other keys return false so they pass on to the text field as usual.
        return false
    }
}
