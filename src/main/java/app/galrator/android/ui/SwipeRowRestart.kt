/*
 * Re-invokes SwipeRow with eleven stored arguments.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/** Restart lambda for SwipeRow. */
class SwipeRowRestart(
    val title: String,
    val selected: Boolean,
    val subtitle: String,
    val onClick: () -> Unit,
    val onOpen: () -> Unit,
    val leading: @Composable RowScope.() -> Unit,
    val trailing: @Composable () -> Unit,
    val onPrimaryAction: (() -> Unit)?,
    val onSecondaryAction: (() -> Unit)?,
    val actionWidth: Float,
    val actions: @Composable RowScope.() -> Unit,
    val changed: Int,
    val changed1: Int,
    val defaults: Int,
) {
    /**
     * Calls SwipeRow with the stored values in order, so each field fills the parameter at its
     * place whatever its name: title becomes the key, selected enabled, subtitle the label,
     * onClick the delete callback and onOpen the tap.
     */
    @Composable
    operator fun invoke() {
        // actionWidth is wrapped as Dp, so 160f gives a 160.dp reveal, while 0 or less makes
        // SwipeRow use its own reveal width.
        SwipeRow(
            title, selected, subtitle, onClick, onOpen, leading, trailing, onPrimaryAction, onSecondaryAction,
            Dp(actionWidth), actions,
        )
    }
}
