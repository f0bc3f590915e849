package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Watches the list state through a snapshotFlow and hands each emitted value to a
 * FlowDropCollector that holds the keyboard controller and the focus manager.
 */
class AddScreenScrollCheck(
    private val list: LazyListState,
    private val keyboard: SoftwareKeyboardController,
    private val focus: FocusManager,
) {
    suspend fun run() {
        // snapshotFlow does not complete by itself, so run suspends until its coroutine is
        // cancelled.
        snapshotFlow(TranscriptPaneLambda2(list, 4))
            .collect(FlowDropCollector(7, keyboard, focus))
    }
}
