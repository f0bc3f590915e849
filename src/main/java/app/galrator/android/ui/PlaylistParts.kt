/*
 * The pieces the playlist screens and the episode search are drawn with: a playlist's rows (its
 * Play button, then its episodes, pickable), the rows that add episodes to an existing or a new
 * playlist, the picked-episode actions (remove, raise to the top), the search result row and the
 * episode search page itself.
 */
package app.galrator.android.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.galrator.android.model.LibraryData
import app.galrator.android.model.Playlist
import app.galrator.android.ui.EpisodeSearch.Entry
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD
import com.calralin.mmd.components.text_field.TextFieldMMD

/**
 * The rows of a playlist: a note when it is empty, else its Play button (off while picking)
 * and one pickable row per episode.
 */
internal fun playlistItems(episodes: ArrayList<Episode>, picking: Picking, nav: Nav): LazyListScope.() -> Unit = {
    if (episodes.isEmpty()) {
        item(content = ComposableSingletonsPlaylistScreens.lambda_1)
    } else {
        item { EpisodeScreenLambda(2, picking, episodes, nav)(null) }
    }
    items(episodes.size, key = { "${episodes[it].id}:$it" }) { PlaylistEpisodeRow(episodes[it], nav, picking) }
}

/**
 * One episode of a playlist. A tap opens it, or while picking picks or unpicks it; a long press
 * starts picking with it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PlaylistEpisodeRow(episode: Episode, nav: Nav, picking: Picking) {
    val picked = episode.id in picking.picked
    Row(
        Modifier.fillMaxWidth().combinedClickable(
            onLongClick = { picking.on = true; picking.picked += episode.id },
            onClick = {
                if (!picking.on) nav.open(Screen.Episode(episode.id))
                else picking.picked = if (picked) picking.picked - episode.id else picking.picked + episode.id
            },
        ).padding(Space.Margin, Space.RowPad),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (picking.on) PickMark(picked)
        TextMMD(episode.title, Modifier.weight(1f).padding(start = Space.GutterEnd), style = MaterialTheme.typography.bodyLarge)
    }
}

/** Takes the picked episodes out of playlist [id], says so and ends picking. */
internal fun removePicked(id: String, picking: Picking, playlist: Playlist) {
    // The picked set is read before picking.stop(), so the edit gets the selection as it was.
    val picked = picking.picked
    GalratorApp.lib.edit { d -> d.copy(playlists = d.playlists.map { if (it.id == id) it.copy(episodeIds = it.episodeIds - picked) else it }) }
    Feedback.show(Words.of(R.string.home_removed_from, playlist.name))
    picking.stop()
}

/** Moves the [picked] episodes of playlist [id] to its top, keeping their order. */
internal fun toTop(id: String, picked: Set<String>) {
    GalratorApp.lib.edit { d ->
        d.copy(playlists = d.playlists.map { p ->
            if (p.id == id) p.copy(episodeIds = p.episodeIds.filter { it in picked } + p.episodeIds.filterNot { it in picked }) else p
        })
    }
}

/** An existing playlist to add [episodes] to: a tap adds them after its own, says so and goes back. */
@Composable
internal fun PlaylistRow(playlist: Playlist, episodes: ArrayList<Episode>, nav: Nav) {
    Row(
        Modifier.fillMaxWidth().clickable {
            val ids = episodes.map { it.id }
            GalratorApp.lib.edit { d -> d.copy(playlists = d.playlists.map { if (it.id == playlist.id) it.copy(episodeIds = it.episodeIds + ids) else it }) }
            Feedback.show(Words.of(R.string.home_added_to, playlist.name))
            nav.back()
        }.padding(Space.Margin, Space.RowPad),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextMMD(playlist.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        TextMMD(playlist.episodeIds.size.toString(), style = MaterialTheme.typography.labelMedium)
    }
    Hairline()
}

/** The heading above the new playlist's name. */
@Composable
internal fun PlaylistsHeading() = ComposableSingletonsPlaylistScreens.lambda_3()

/** The new playlist's name field. */
@Composable
internal fun NewPlaylistItem(name: MutableState<String>) {
    TextFieldMMD(
        name.value, { name.value = it }, Modifier.fillMaxWidth().padding(horizontal = Space.Margin),
        placeholder = ComposableSingletonsPlaylistScreens.lambda_4, singleLine = true,
    )
}

/** The button that makes the new playlist of [episodes] under [name]. */
@Composable
internal fun PlaylistFooter(episodes: ArrayList<Episode>, nav: Nav, name: MutableState<String>) {
    remember(episodes, name, nav) { EpisodeScreenLambda(1, episodes, name, nav) }(null)
}

/** One search result: the episode's title over its show's; a tap opens the episode. */
@Composable
fun EpisodeSearch(episode: Episode, nav: Nav, query: MutableState<String>) {
    Column(Modifier.fillMaxWidth().clickable { nav.open(Screen.Episode(episode.id)) }.padding(Space.Margin, Space.RowPad)) {
        TextMMD(episode.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
        TextMMD(GalratorApp.lib.podcast(episode.podcastId)?.title.orEmpty(), style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The episode search (Screen.EpisodeSearch): a query field over the followed shows' episodes,
 * found by title at once and by their notes once those are indexed.
 */
@Composable
fun EpisodeSearchScreen(nav: Nav) {
    val index = remember { mutableStateOf<List<Entry>?>(null) }
    val preparing = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<String>?>(null) }
    LaunchedEffect(Unit) { loadSearchIndex(index, preparing) }
    LaunchedEffect(query.value, index.value) { runSearch(index, query, results) }
    val data by GalratorApp.lib.state.collectAsState()
    val episodes = results.value?.mapNotNull { data.episodes[it] }
    Column(Modifier.fillMaxSize()) {
        Bar(Words.of(R.string.home_search_hint), nav)
        TextFieldMMD(
            query.value, { query.value = it }, Modifier.fillMaxWidth().padding(horizontal = Space.Margin),
            placeholder = { TextMMD(Words.of(R.string.home_search_hint)) }, singleLine = true,
        )
        if (preparing.value) ComposableSingletonsEpisodeSearch.lambda_1()
        else if (episodes != null && episodes.isEmpty()) ComposableSingletonsEpisodeSearch.lambda_2()
        PagedLazyColumn(Modifier.weight(1f).fillMaxWidth(), content = remember(episodes, nav) { PagedListItems(episodes, preparing, nav, query) })
    }
}
