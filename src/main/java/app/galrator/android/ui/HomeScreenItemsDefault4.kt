/*
 * Renders one dense episode row per index for a lazy list, passing the shared picking state and
 * the rowArt tile flag to every row. All three classId cases are alike except case 1, which also
 * shows the selected bullet.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.galrator.android.Nav
import app.galrator.android.model.Episode

class HomeScreenItemsDefault4(val items: List<Any?>, val nav: Nav, val picking: Picking, val rowArt: Boolean, val classId: Int) {

    // classId selects which list's item content is rendered.
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        when (classId) {
            0 -> {
                val episode = items[p2]
                // Items must be Episode instances; any other value throws on the cast.
                EpisodeRow(episode as Episode, nav, true, dense = true, picking = picking, tile = rowArt)
            }
            1 -> {
                val episode = items[p2]
                EpisodeRow(episode as Episode, nav, true, dense = true, picking = picking, showSelectedBullet = true, tile = rowArt)
            }
            else -> {
                val episode = items[p2]
                EpisodeRow(episode as Episode, nav, true, dense = true, picking = picking, tile = rowArt)
            }
        }
    }
}
