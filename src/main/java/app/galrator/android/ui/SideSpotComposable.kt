/*
 * Replays the captured enabled state and both click handlers into a call to SideSpot.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

internal class SideSpotComposable(
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val onSecondaryClick: () -> Unit,
    private val key: Int,
) {
    @Composable
    operator fun invoke() {
        SideSpot(enabled, onClick, onSecondaryClick)
    }
}
