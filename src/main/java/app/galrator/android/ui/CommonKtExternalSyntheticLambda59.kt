/*
 * Recomposes RadioCircle with the selection state, modifier, changed flags and defaults stored at
 * construction. The composer passed to invoke is cast to ComposerImpl, so any other Composer type
 * throws ClassCastException.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier

// Restart lambda that recomposes RadioCircle with its captured arguments.
class CommonKtExternalSyntheticLambda59(
    val selected: Boolean,
    val modifier: Modifier,
    val changed: Int,
    val defaults: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        val impl = composer as ComposerImpl
        // Sets bit 0 of the stored flags before updateChangedFlags (6 becomes 7); the flags
        // argument of invoke is never read.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
        RadioCircle(selected, modifier, impl, updateChangedFlags, defaults)
    }
}
