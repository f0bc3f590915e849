/*
 * Holds every argument of a TranscriptPane call so the composition runtime can invoke that call
 * again later. The changed argument that invoke receives is ignored; the flags captured at
 * construction are reused instead.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode
import app.galrator.android.play.PlayerHub

class TranscriptPaneContent(
    private val ui: PlayerHub.Ui,
    private val episode: Episode,
    private val analysis: Analysis,
    private val modifier: Modifier,
    private val onBack: () -> Unit,
    private val onSelect: (Int) -> Unit,
    private val changedFlags: Int,
): kotlin.Function2<ComposerImpl?, Int, Unit> {
    public override fun invoke(composer: ComposerImpl?, changed: Int) {
        // The captured flags get their lowest bit set and pass through updateChangedFlags, and the
        // composer is forwarded unchanged, even when it is null.
        TranscriptPane(ui, episode, analysis, modifier, onBack, onSelect, composer, AnchoredGroupPath.updateChangedFlags(changedFlags or 1))
    }
}
