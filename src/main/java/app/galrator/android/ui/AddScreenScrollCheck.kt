package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.flow.drop

/**
 * Watches the list's scroll position through a snapshotFlow and, after the first value, puts the
 * keyboard away on each move.
 */
class AddScreenScrollCheck(
    private val list: LazyListState,
    private val keyboard: SoftwareKeyboardController,
    private val focus: FocusManager,
) {
    suspend fun run() {
        // snapshotFlow does not complete by itself, so run suspends until its coroutine is
        // cancelled.
        snapshotFlow { list.firstVisibleItemIndex to list.firstVisibleItemScrollOffset }
            .drop(1).collect { putKeyboardAway(keyboard, focus) }
    }
}
