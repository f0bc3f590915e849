package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.ParcelableSnapshotMutableDoubleState
import androidx.compose.runtime.updateChangedFlags
import app.galrator.android.play.PlayerHub

/**
 * Given a composer, draws a ChapterBar from the captured player UI, double state, both flags and
 * callback, then returns Unit.
 */
private class PlayingScreenLambda35(
    private val ui: PlayerHub.Ui,
    private val state: ParcelableSnapshotMutableDoubleState,
    private val flag: Boolean,
    private val function: () -> Any?,
    private val otherFlag: Boolean,
    private val changed: Int
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        // The lowest bit of changed is forced on before updateChangedFlags, as in the labeled-row
        // handler.
        val updateChangedFlags = updateChangedFlags(changed or 1)
        val function = function
        val otherFlagValue = otherFlag
        ChapterBar(ui, state, flag, function, otherFlagValue, composer, updateChangedFlags)
        return Unit
    }
}
