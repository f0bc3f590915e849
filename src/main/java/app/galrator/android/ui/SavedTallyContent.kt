/*
 * Draws SavedTally with a fixed saved time and swear-line flag, reading the muted count from state
 * on each composition.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SavedTallyContent(
    private val savedTime: Double,
    private val swearLine: Boolean,
    private val muted: MutableState<Int?>,
) {
    @Composable
    operator fun invoke() {
        SavedTally(savedTime, muted.value, swearLine)
    }
}
