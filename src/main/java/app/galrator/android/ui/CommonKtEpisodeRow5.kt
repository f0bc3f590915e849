/*
 * Fills the trailing slot of an episode row for one stored episode. When pickingNow is true, it
 * draws a PickMark centred in a 44 dp box, checked when the episode's id is in picking.picked.
 * Otherwise it shows RowAction for the episode and nav.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.galrator.android.Nav
import app.galrator.android.model.Episode

// Trailing slot of an episode row: a pick mark while picking, otherwise the row action.
class CommonKtEpisodeRow5(
    val nav: Nav,
    val e: Episode,
    val picking: Picking?,
    val pickingNow: Boolean,
) {
    @Composable
    operator fun invoke() {
            val episode = e
            if (pickingNow) {
                Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
                    // Requires picking to be non-null whenever pickingNow is true; a null here
                    // throws NullPointerException.
                    PickMark(picking!!.picked.contains(episode.id))
                }
            } else {
                RowAction(episode, nav)
            }
    }
}
