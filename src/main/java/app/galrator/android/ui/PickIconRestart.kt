/*
 * Calls one of two composables again with a captured on flag and size. ClassId 0 calls PickMark;
 * any other value calls PlayPauseIcon.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

class PickIconRestart(
    /** Argument order is size, changed, classId, on. */
    val size: Float,
    val changed: Int,
    val classId: Int,
    val on: Boolean,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                PickMark(on, Dp(size))
            }
            else -> {
                PlayPauseIcon(on, Dp(size))
            }
        }
    }
}
