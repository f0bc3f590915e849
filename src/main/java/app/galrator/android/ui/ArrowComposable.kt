/*
 * Replays the stored arguments into a call to Arrow, passing key with its lowest bit set through
 * updateChangedFlags as the changed flags.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

internal class ArrowComposable(
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val onSecondaryClick: () -> Unit,
    private val key: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        Arrow(enabled, onClick, onSecondaryClick, p1, updateChangedFlags(key or 0b1))
    }
}
