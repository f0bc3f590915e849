/*
 * Key handler for the add screen's search field. It is a function from key event to Boolean, so it
 * can be passed wherever a key callback is expected. It holds the screen's shared state holders
 * and passes all of them to search when Enter is released.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.galrator.android.feeds.SearchResult
import kotlinx.coroutines.CoroutineScope

// Runs the search when Enter is released; Enter presses are consumed either way.
internal class AddScreenKeyHandler(
    private val scope: CoroutineScope,
    private val query: MutableState<String>,
    private val keyboard: SoftwareKeyboardController?,
    private val focus: FocusManager,
    private val message: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val results: MutableState<List<SearchResult>>,
    private val list: LazyListState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // The main Enter key and the numeric-pad Enter key both count.
        val enter = event.key == Key.Enter || event.key == Key.NumPadEnter
        // Only key-up starts a search, so one press runs one search, while the key-down is still
        // consumed below.
        if (enter && event.type == KeyEventType.KeyUp) {
            search(scope, query, keyboard, focus, message, busy, results, list)
        }
        // True marks the event as handled, and any other key returns false and is left to other
        // handlers.
        return enter
        }
    }
