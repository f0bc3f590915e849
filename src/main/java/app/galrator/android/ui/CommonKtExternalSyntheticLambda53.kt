/*
 * Re-invokes SectionBreak with the stored title and flag, the composer from invoke's first
 * argument, and the changed mask with bit 0 set.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

/** Restart lambda for [SectionBreak]. */
class CommonKtExternalSyntheticLambda53(
    val changed: Int,
    val title: String,
    val flag: Boolean,
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        SectionBreak(title, flag, composer, updateChangedFlags(changed or 1))
        return Unit
    }
}
