/*
 * Re-invokes SwipeRow_J1qPv4o with eleven stored arguments, the composer from invoke's first
 * argument, two changed masks and defaults.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags

/** Restart lambda for SwipeRow. */
class CommonKtExternalSyntheticLambda57(
    val title: String,
    val selected: Boolean,
    val subtitle: String,
    val onClick: () -> Unit,
    val onOpen: () -> Unit,
    val leading: ComposableLambdaImpl,
    val trailing: ComposableLambdaImpl,
    val onPrimaryAction: () -> Unit,
    val onSecondaryAction: () -> Unit,
    val actionWidth: Float,
    val actions: ComposableLambdaImpl,
    val changed: Int,
    val changed1: Int,
    val defaults: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        val flags = updateChangedFlags(changed or 1)
        // Only the first mask gets bit 0 set; changed1 goes to updateChangedFlags as stored, and
        // defaults passes through untouched.
        val flags1 = updateChangedFlags(changed1)
        SwipeRow_J1qPv4o(
            title, selected, subtitle, onClick, onOpen, leading, trailing, onPrimaryAction, onSecondaryAction,
            actionWidth, actions, composer, flags, flags1, defaults,
        )
        return Unit
    }
}
