/*
 * Replays the captured enabled state and both click handlers into a call to SideSpot, with changed
 * flags computed from key or 0b1 by updateChangedFlags.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

internal class SideSpotComposable(
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val onSecondaryClick: () -> Unit,
    private val key: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        SideSpot(enabled, onClick, onSecondaryClick, p1, updateChangedFlags(key or 0b1))
    }
}
