/*
 * Recomposes RadioCircle with the selection state and modifier stored at construction.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Restart lambda that recomposes RadioCircle with its captured arguments.
class RadioCircleRestart(
    val selected: Boolean,
    val modifier: Modifier,
    val changed: Int,
    val defaults: Int
) {
    @Composable
    operator fun invoke() {
        RadioCircle(selected, modifier)
    }
}
