/*
 * A content lambda that redraws either Triangle or RefreshIcon with the captured boolean, with
 * classId choosing which one.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

internal class CommonLambda17(
    private val i: Int,
    private val classId: Int,
    private val boolean: Boolean,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, integer: Int) {
        when (classId) {
            // The captured flags get bit 0 set before updateChangedFlags, and the integer given to
            // invoke is ignored.
            0 -> Triangle(updateChangedFlags(i or 0x1), composer, boolean)
            else -> RefreshIcon(updateChangedFlags(i or 0x1), composer, boolean)
        }
    }
}
