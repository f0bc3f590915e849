/*
 * Supplies the composable content of an episode row for one stored Episode, with variant choosing
 * the piece. Variant 0 draws the played and delete swipe buttons, 1 draws a remove-download action
 * row, and any other value draws a row that toggles played state. Each branch resolves its
 * labels, then remembers a callback bound to the episode, so the button or row gets the same
 * object until the Episode instance changes.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.kompakt.podcasts.R

// Content lambdas of an episode row: swipe actions (variant 0) and menu action rows.
class CommonKtEpisodeRow4(val e: Episode, val variant: Int) {
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                    val playedLabel = Words.of(R.string.home_played)
                    // Shared Filled.Check icon.
                    val check = Icons.Filled.Check
                    val episode = e
                    // A new callback is built only on first composition or when a different
                    // Episode instance comes; otherwise the cached object is passed again.
                    // Built from the episode with code 8; the delete, remove-download and
                    // toggle callbacks use codes 9, 15 and 16.
                    val onPlayed = remember(episode) { EpisodeActionLambda(episode, 8) }
                    SwipeButton(playedLabel, false, check, onPlayed)
                    // Leaves a 6 dp gap between the played button and the delete button.
                    Spacer(Modifier.width(6.dp))
                    val deleteLabel = Words.of(R.string.common_delete)
                    val delete = Delete
                    // A second remember keeps the delete callback apart from the played callback.
                    val onDelete = remember(episode) { EpisodeActionLambda(episode, 9) }
                    SwipeButton(deleteLabel, true, delete, onDelete)
            }

            1 -> {
                    val label = Words.of(R.string.home_remove_download)
                    val episode = e
                    val onRemove = remember(episode) { EpisodeActionLambda(episode, 15) }
                    ActionRow(label, onRemove)
            }

            else -> {
                    // Reached for any variant other than 0 and 1.
                    // Shows the opposite of the current state: a played episode gets the
                    // mark-unplayed label, and an unplayed one gets the mark-played label.
                    val id = if (e.played) R.string.home_mark_unplayed else R.string.home_mark_played
                    val label = Words.of(id)
                    val episode = e
                    val onToggle = remember(episode) { EpisodeActionLambda(episode, 16) }
                    ActionRow(label, onToggle)
            }
        }
    }
}
