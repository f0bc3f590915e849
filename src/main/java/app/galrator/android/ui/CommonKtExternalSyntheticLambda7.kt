/*
 * Recomposes one of three modifier-only composables with the same stored modifier, changed flags
 * and defaults. Variant 0 calls Hairline, 1 calls CloseX, and any other value calls Dotted. Each
 * branch sets bit 0 of changed before updateChangedFlags, and the flags argument of invoke is
 * never read.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier

// Restart lambda for composables taking only a modifier; variant selects the target.
class CommonKtExternalSyntheticLambda7(
    val modifier: Modifier,
    val changed: Int,
    val defaults: Int,
    val variant: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // The cast runs before the variant check, so a composer that is not a ComposerImpl fails
        // for every variant.
        val impl = composer as ComposerImpl
        when (variant) {
            0 -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                Hairline(modifier, impl, updateChangedFlags, defaults)
            }

            1 -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                CloseX(modifier, impl, updateChangedFlags, defaults)
            }

            else -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                Dotted(modifier, impl, updateChangedFlags, defaults)
            }
        }
    }
}
