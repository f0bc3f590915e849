/*
 * Recomposes one of three modifier-only composables with the same stored modifier. Variant 0
 * calls Hairline, 1 calls CloseX, and any other value calls Dotted.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Restart lambda for composables taking only a modifier; variant selects the target.
class HairlineRestart(
    val modifier: Modifier,
    val changed: Int,
    val defaults: Int,
    val variant: Int
) {
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                Hairline(modifier)
            }
            1 -> {
                CloseX(modifier)
            }
            else -> {
                Dotted(modifier)
            }
        }
    }
}
