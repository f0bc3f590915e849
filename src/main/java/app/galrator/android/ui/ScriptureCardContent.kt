/*
 * Holds every argument of a ScriptureCard call so the composition runtime can replay it. Because
 * the card has more parameters than one flags integer covers, two flag values are captured, and
 * invoke ignores its own changed argument.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier

import app.galrator.android.play.PlayerHub

class ScriptureCardContent(
    private val items: List<Page>,
    private val page: Int,
    private val ui: PlayerHub.Ui,
    private val index: Int?,
    private val hasHighlight: Boolean,
    private val onHold: (Int, Int) -> kotlin.Unit,
    private val onPlayVerse: () -> kotlin.Unit,
    private val onFocusVerse: () -> kotlin.Unit,
    private val onOpenBook: () -> kotlin.Unit,
    private val onExpand: () -> kotlin.Unit,
    private val modifier: Modifier,
    private val changedFlags: Int,
    private val changedFlags1: Int,
): kotlin.Function2<ComposerImpl?, Int, Unit> {
    public override fun invoke(composer: ComposerImpl?, changed: Int) {
        // Only the first flags value gets its lowest bit set. The second is passed through
        // updateChangedFlags as captured.
        ScriptureCard(items, page, ui, index, hasHighlight, onHold, onPlayVerse, onFocusVerse, onOpenBook, onExpand, modifier, composer, AnchoredGroupPath.updateChangedFlags(changedFlags or 1), AnchoredGroupPath.updateChangedFlags(changedFlags1))
    }
}
