/*
 * Two lazy list builders. The first fills search results: a loading row while the flag is set and
 * there are no episodes, a no-matches row for an empty list, and otherwise one row per episode.
 * The second lists the library's playlists, then a heading, a new-playlist item and a footer, in
 * that fixed order.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.galrator.android.Nav
import app.galrator.android.model.Episode
import app.galrator.android.model.LibraryData

internal class PagedListItems(
        private val episodes: List<Episode>?,
        private val playlists: MutableState<Boolean>,
        private val nav: Nav,
        private val query: MutableState<String>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        val loadingPlaylists = playlists.value
        // Loading wins over empty: with the flag true, both a null and an empty list show the
        // loading row.
        if (loadingPlaylists && episodes.isNullOrEmpty()) {
            lazyListScope.item { Text(text = "Loading…") }
            return
        } else if (episodes != null && episodes.isEmpty()) {
            lazyListScope.item { Text(text = "No matches") }
            return
        } else {
            // A null list gets here only when not loading, and then nothing is rendered.
            if (episodes == null) return
            lazyListScope.items(
                    items = episodes,
                    key =
                            object : Function1<Episode, Any> {
                                public override fun invoke(p1: Episode): Any {
                                    // Lazy list keys must be unique; keying by id keeps each row's
                                    // state with its episode when results reorder.
                                    return p1.id
                                }
                            }
            ) { episode -> EpisodeSearch(episode, nav, query) }
        }
    }
}

internal class PlaylistListItems(
        private val library: State<LibraryData>,
        private val episodes: ArrayList<Episode>,
        private val nav: Nav,
        private val state: MutableState<String>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        val playlists = library.value.playlists
        // Playlists are read from the current library state each time the builder runs.
        lazyListScope.items(playlists, key = { it.id }) { playlist -> PlaylistRow(playlist, episodes, nav) }
        lazyListScope.item(contentType = "heading") { PlaylistsHeading() }
        lazyListScope.item { NewPlaylistItem(state) }
        lazyListScope.item { PlaylistFooter(episodes, nav, state) }
    }
}
