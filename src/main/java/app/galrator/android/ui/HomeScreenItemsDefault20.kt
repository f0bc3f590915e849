/*
 * Renders the item at a given index of a lazy list, with classId choosing among show tile rows,
 * episode rows and playlist rows. The listHeight field holds whatever extra state the chosen
 * branch needs: a MutableIntState, a MutableState of Settings.Values, a list of episode ids, or a
 * Picking. Callers must pair classId with items and listHeight of the matching types, or the casts
 * throw.
 */
package app.galrator.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.model.Episode
import app.galrator.android.model.Playlist
import app.galrator.android.model.Settings
import kotlin.collections.IndexedValue

class HomeScreenItemsDefault20(val items: List<Any?>, val nav: Nav, val listHeight: Any, val classId: Int) {

    /**
     * Fixes classId to 2, so listHeight is read as the episode id list for the playlist branch.
     */
    constructor(items: List<Any?>, listHeight: ArrayList<Any?>, nav: Nav) : this(items, nav, listHeight, 2) {
    }

    // classId selects which list's item content is rendered.
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int) {
        when (classId) {
            0 -> {
                // Each item pairs a row of strings with its index, and that index is passed on to
                // ShowTileRow.
                val x = items[p2] as IndexedValue<Any?>
                
                @Suppress("UNCHECKED_CAST")
                val row = x.value as List<String>
                
                // remember builds the click handler once and keeps it across recompositions of
                // this item.
                val onClick = remember { tileToggle(listHeight as MutableIntState, 0) }
                ShowTileRow(row, nav, x.index, onClick)
            }
            1 -> {
                val item = (items as ArrayList<Any?>)[p2]
                
                @Suppress("UNCHECKED_CAST")
                val tile = listHeight as MutableState<Settings.Values>
                // tile is true only when feedLook equals "art"; reading the state's value here
                // makes the row recompose when the settings change.
                EpisodeRow(item as Episode, nav, true, showSelectedBullet = true, tile = tile.value.feedLook == "art")
            }
            2 -> {
                val playlist = items[p2] as Playlist
                
                @Suppress("UNCHECKED_CAST")
                val episodeIds = listHeight as ArrayList<String>
                // Keyed on playlist, ids and nav, so the handler is rebuilt only when one of them
                // changes.
                val onClick = remember(playlist, episodeIds, nav) { settingsAddScreenAction(playlist, episodeIds, nav, 1) }
                Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(Space.Margin, vertical = 14.dp), Arrangement.Start, Alignment.CenterVertically) {
                    Text(playlist.name, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
                    Text(playlist.episodeIds.size.toString(), style = MaterialTheme.typography.labelMedium)
                }
                Hairline()
            }
            3 -> {
                val ep = (items as ArrayList<Any?>)[p2]
                EpisodeRow(ep as Episode, nav, true, picking = listHeight as Picking)
            }
            else -> {
                val ep = items[p2]
                EpisodeRow(ep as Episode, nav, false, picking = listHeight as Picking)
            }
        }
    }
}
