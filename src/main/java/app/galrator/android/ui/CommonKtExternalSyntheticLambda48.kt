/*
 * Re-invokes AddSquare when classId is 0 and ActionRow for any other id, passing the stored text
 * and onClick plus the changed mask with bit 0 set.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

/**
 * Restart lambda for [AddSquare] (class 0) and [ActionRow] (other classes).
 */
class CommonKtExternalSyntheticLambda48(
    val text: String,
    val onClick: () -> Unit,
    val changed: Int,
    val classId: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        when (classId) {
            // The composer comes from invoke's first argument; the second argument is not used.
            0 -> AddSquare(text, onClick, composer, updateChangedFlags(changed or 1))
            else -> ActionRow(text, onClick, composer, updateChangedFlags(changed or 1))
        }
        return Unit
    }
}
