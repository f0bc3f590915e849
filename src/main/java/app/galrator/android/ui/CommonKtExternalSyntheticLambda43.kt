/*
 * Re-invokes one of four composables that take no values besides the updated changed mask and the
 * composer from invoke's first argument.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

/**
 * Restart lambda for composables that take only the changed flags;
 * [classId] selects which composable is recomposed.
 */
class CommonKtExternalSyntheticLambda43(val changed: Int, val classId: Int) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        when (classId) {
            // Ids 1 and 2 both call FeedbackBar, and any other id falls through to HeadphonesRow.
            // The second invoke argument is never read.
            0 -> BackArrow(updateChangedFlags(changed or 1), composer)
            1 -> FeedbackBar(updateChangedFlags(changed or 1), composer)
            2 -> FeedbackBar(updateChangedFlags(changed or 1), composer)
            3 -> SheetDivider(updateChangedFlags(changed or 1), composer)
            else -> HeadphonesRow(updateChangedFlags(changed or 1), composer)
        }
        return Unit
    }
}
