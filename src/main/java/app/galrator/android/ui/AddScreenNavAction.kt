/*
 * One class serves two lists: r is untyped and is cast to the type that matches classId. An r that
 * doesn't match its classId throws ClassCastException when clicked. Each branch puts the keyboard
 * away with its own helper before navigating.
 */
package app.galrator.android.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.feeds.SearchResult

// Opens a followed search result (classId 0) or a settings search entry (any other classId).
internal class AddScreenNavAction(
    private val nav: Nav,
    private val r: Any,
    private val keyboard: SoftwareKeyboardController?,
    private val focus: FocusManager,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                putKeyboardAway(keyboard, focus)
                nav.open(Screen.Show((r as SearchResult).feedUrl))
            }
            else -> {
                putKeyboardAway(keyboard, focus)
                nav.open((r as SettingsIndex.Entry).screen)
            }
        }
    }
}
