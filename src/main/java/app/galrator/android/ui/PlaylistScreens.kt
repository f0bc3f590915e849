/*
 * Playlist screens: the screen that adds picked episodes to a playlist and the screen that shows
 * one playlist. Moved here from kotlin/io/ByteStreamsKt.kt.
 */
package app.galrator.android.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.galrator.android.model.LibraryData
import app.kompakt.podcasts.R

/**
 * Shows a column that fills the screen. At the top is a bar whose title is the plural text
 * for the size of list. Below it is a paged lazy list whose content lambda is built from
 * the collected library state, list, nav and a remembered text state. The lambda is
 * remembered and rebuilt only when the library state, the list instance or nav change.
 */
@Composable
fun AddToPlaylistScreen(nav: Nav, list: ArrayList<Episode>) {
        // The returned state is passed into the list lambda and is also a key for
        // remembering that lambda, so a new library value rebuilds it.
        val state = GalratorApp.lib.state.collectAsState()
        // The remember keeps the same state object on every recomposition.
        val state2 = remember {
            // Created once with an empty starting text; NeverEqualPolicy makes every write
            // count as a change, even when the same String is written again.
            mutableStateOf("", neverEqualPolicy())
        }
    Column(Modifier.fillMaxSize()) {
        // Words.number formats the same count that picks the plural form.
        Bar(
            Words.many(R.plurals.home_add_to_playlist, list.size, Words.number(list.size)),
            nav,
        )
        // The list gets the full width and, through the column weight, whatever height the
        // bar leaves.
        val modifier1 = Modifier.weight(1.0f).fillMaxWidth()
        val function = remember(state.value, list, nav) {
            PlaylistListItems(state, list, nav, state2)
        }
        PagedLazyColumn(modifier1, content = function)
    }
}

/**
 * Shows the playlist whose id equals id, with its episodes in a paged list. While picking
 * mode is off, a bar with the playlist name sits above the list. While it is on, a picking
 * header with a remove action sits there instead, and picking actions follow below. When
 * no playlist has that id, the screen launches an effect built from nav and returns early.
 * BackHandler is enabled only while picking is on, so a back press then goes to the
 * picking lambda.
 */
@Composable
fun PlaylistScreen(nav: Nav, id: String) {
        val state = GalratorApp.lib.state.collectAsState()
        // Takes the first playlist whose id matches; the lookup reruns on every pass, so a
        // removed playlist is noticed at the next recomposition.
        val playlist = state.value.playlists.firstOrNull { it.id == id }
        if (playlist == null) {
            // the playlist is gone: leave the screen
            val function = remember(nav) { playlistBack(nav) }
            // Keyed on Unit, so the effect starts once while this branch stays in
            // composition and is not restarted by later passes.
            LaunchedEffect(kotlin.Unit, function)
            return
        }
        // Episodes are resolved in the playlist's id order; ids with no entry in the
        // episodes map are skipped, and repeated ids yield repeated entries.
        val arrayList = ArrayList<Episode>()
        for (str2 in playlist.episodeIds) {
            val episode: Episode? = state.value.episodes.get(str2)
            if (episode != null) {
                arrayList.add(episode)
            }
        }
        val rememberPicking = rememberPicking()
        // Read once here for BackHandler's enabled flag; the header and action branches
        // below read on again.
        val z = rememberPicking.on
        @Suppress("UNCHECKED_CAST")
        val onBack = remember(rememberPicking) { PickingAction(rememberPicking, 3) as () -> Unit }
        BackHandler(z, onBack)
    Column(Modifier.fillMaxSize()) {
        // Picking mode swaps the named bar for a header with a remove action.
        if (rememberPicking.on) {
            val args = arrayOfNulls<Any>(0)
            val resources = Words.resources
            val removeText: String
            if (resources == null) {
                val strings = Words.English.strings
                val english = strings[Words.English.names[R.string.common_remove]]
                removeText = Words.English.format(args, english ?: "")
            } else {
                removeText = resources.getString(R.string.common_remove)
            }
            // The remove lambda captures id, the picking state and the playlist, and is
            // rebuilt when id, the picking state or the playlist instance change.
            val onRemove = remember(id, rememberPicking, playlist) { { removePicked(id, rememberPicking, playlist) } }
            PickHeader(rememberPicking, removeText, onRemove)
        } else {
            Bar(playlist.name, nav)
        }
        val modifier1 = Modifier.weight(1.0f).fillMaxWidth()
        // arrayList is a new instance on every pass, so the content lambda is rebuilt on
        // every composition.
        val content = remember(arrayList, rememberPicking, nav) { playlistItems(arrayList, rememberPicking, nav) }
        PagedLazyColumn(modifier1, content = content)
        if (rememberPicking.on) {
            // The actions get the episode ids in list order, with missing episodes already
            // left out.
            val episodeIds = arrayList.map { it.id }
            val args = arrayOfNulls<Any>(0)
            val resources = Words.resources
            val toTopText: String
            if (resources == null) {
                val strings = Words.English.strings
                val english = strings[Words.English.names[R.string.home_to_top]]
                toTopText = Words.English.format(args, english ?: "")
            } else {
                toTopText = resources.getString(R.string.home_to_top)
            }
            // The action lambda depends only on id, so it is rebuilt only when id changes.
            val onAction = remember(id) { { picked: Set<String> -> toTop(id, picked) } }
            PickActions(rememberPicking, episodeIds, onAction, null, toTopText)
        }
    }
}
