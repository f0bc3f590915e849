/*
 * Recomposition callback that casts its first argument to the composer and redraws one of two
 * composables from the stored values. classId 0 calls ProcessingNote with an Episode, a Boolean
 * and a Modifier, and any other id calls SheetChoice with a String, a Boolean and a callback.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import app.galrator.android.model.Episode

class ComposeSlotLambda(
    val value: Any?,
    val flag: Boolean,
    val extra: Any?,
    val changed: Int,
    val classId: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as ComposerImpl
        when (classId) {
            0 -> {
                val episode = value as Episode
                val snip = flag
                val modifier = extra as Modifier
                // Both branches set bit 0 of changed before updateChangedFlags, which Compose
                // reads as a forced recomposition of the restarted call.
                ProcessingNote(
                    episode,
                    snip,
                    modifier,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            else -> {
                val selected = value as String
                val enabled = flag
                val description = extra as () -> Unit
                SheetChoice(
                    selected,
                    enabled,
                    description,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
        }
    }
}
