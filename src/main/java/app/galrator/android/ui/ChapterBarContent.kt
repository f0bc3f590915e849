package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DoubleState
import app.galrator.android.play.PlayerHub

/**
 * Draws a ChapterBar from the captured player UI, double state, both flags and
 * callback, then returns Unit.
 */
internal class ChapterBarContent(
    private val ui: PlayerHub.Ui,
    private val state: DoubleState,
    private val flag: Boolean,
    private val function: () -> Any?,
    private val otherFlag: Boolean,
) {

    @Composable
    operator fun invoke() {
        val function = function
        val otherFlagValue = otherFlag
        ChapterBar(ui, state, flag, function, otherFlagValue)
    }
}
