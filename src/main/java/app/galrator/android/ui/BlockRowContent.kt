/*
 * Holds every argument of a BlockRow call so the composition runtime can replay it. Like the other
 * content holders, it ignores the changed argument that invoke receives and reuses the flags
 * captured at construction.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

import app.galrator.android.model.Episode

class BlockRowContent(
    private val block: Block,
    private val j: Int,
    private val trim: Int,
    private val episode: Episode,
    private val filler: Boolean,
    private val live: Boolean,
    private val onSkipCut: (Int) -> kotlin.Unit,
    private val onSelect: (Int) -> kotlin.Unit,
    private val onCutRemoved: () -> kotlin.Unit,
    private val changedFlags: Int,
): kotlin.Function2<ComposerImpl?, Int, Unit> {
    public override fun invoke(composer: ComposerImpl?, changed: Int) {
        // Sets the lowest bit of the captured flags before updateChangedFlags. All nine row
        // arguments are passed back in their original order.
        BlockRow(block, j, trim, episode, filler, live, onSkipCut, onSelect, onCutRemoved, composer, AnchoredGroupPath.updateChangedFlags(changedFlags or 1))
    }
}
