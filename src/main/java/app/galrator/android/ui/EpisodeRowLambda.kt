/*
 * Recomposition callback that casts its first argument to the composer and redraws EpisodeRow with
 * every stored value. It sets bit 0 of changed before updateChangedFlags so the restarted call
 * counts as forced; the second argument is unused.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

import app.galrator.android.Nav
import app.galrator.android.model.Episode

class EpisodeRowLambda(
    val episode: Episode,
    val nav: Nav,
    val flag2: Boolean,
    val flag3: Boolean,
    val text: String,
    val picking: Picking,
    val flag6: Boolean,
    val flag7: Boolean,
    val changed: Int,
    val index: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as ComposerImpl
        EpisodeRow(
            episode,
            nav,
            flag2,
            flag3,
            text,
            picking,
            flag6,
            flag7,
            composer,
            updateChangedFlags(changed or 1),
            index,
        )
    }
}
