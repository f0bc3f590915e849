/*
 * Holds every argument of a TranscriptPane call, and invoke makes that call.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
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
) {
    @Composable
    operator fun invoke() {
        TranscriptPane(ui, episode, analysis, modifier, onBack, onSelect)
    }
}
