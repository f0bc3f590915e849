/*
 * Recomposes one of two composables from a stored raw Float size, with variant choosing the
 * target. Variant 0 calls RowDivider, and any other value calls Magnifier.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

// Restart lambda for composables taking a single size value; variant selects the target.
class RowDividerRestart(
    val size: Float,
    val changed: Int,
    val defaults: Int,
    val variant: Int
) {
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                // Both branches wrap the raw Float in Dp, e.g. 12f becomes 12.dp.
                RowDivider(Dp(size))
            }
            else -> {
                Magnifier(Dp(size))
            }
        }
    }
}
