/*
 * Recomposes one of two composables from a stored raw Float size, changed flags and defaults, with
 * variant choosing the target. Variant 0 calls RowDivider, and any other value calls
 * WorkManager.Magnifier_kHDZbjc.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.unit.Dp
import androidx.work.WorkManager

// Restart lambda for composables taking a single size value; variant selects the target.
class CommonKtExternalSyntheticLambda6(
    val size: Float,
    val changed: Int,
    val defaults: Int,
    val variant: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        val impl = composer as ComposerImpl
        when (variant) {
            0 -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                // Only this branch wraps the raw Float in Dp; the other branch passes the same
                // number, e.g. 12f, on unwrapped.
                RowDivider(Dp(size), impl, updateChangedFlags, defaults)
            }

            else -> {
                // This branch uses the same flag step as the first one: bit 0 of changed is set
                // before updateChangedFlags, and the flags argument of invoke is ignored.
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                WorkManager.Magnifier_kHDZbjc(size, impl, updateChangedFlags, defaults)
            }
        }
    }
}
