/*
 * Renders one of four small Compose UI pieces from a single function object that takes one
 * argument, choosing the piece by classId. The constructor values id, extra and nav hold different
 * types in each branch and are cast when the branch runs, so a caller must pair each classId with
 * matching values or the cast throws ClassCastException. Taps go out to Nav, Actions or Settings.
 */
package app.galrator.android.ui

import android.content.res.Resources
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.galrator.android.Actions
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.Playlist
import app.galrator.android.model.Scripture
import app.galrator.android.model.TimeFormat
import app.kompakt.podcasts.R

/**
 * classId picks the branch, and id, extra and nav have no fixed type until that branch casts them;
 * branch 1 even reads its episode list from id rather than extra.
 */
internal class EpisodeScreenLambda(private val classId: Int, private val id: Any? = null, private val extra: Any? = null, private val nav: Any? = null) : @Composable (Any?) -> Unit {
    @Composable
    override fun invoke(p1: Any?) {
        when (classId) {
            // Builds a full-width passage row whose tap plays the episode from the passage's start
            // and opens the player, where the passage is read along.
            0 -> {
                val passage = p1 as Scripture.Passage
                val episodeId = id as String
            val  episode = extra as Episode
            val  nav = this.nav as Nav
            val openPassage = {
                nav.play(episodeId, episode, passage.start)
            }
                Row(Modifier.fillMaxWidth().clickable(onClick = openPassage).padding(horizontal = Space.Margin, vertical = 8.dp), verticalAlignment = Alignment.Top) {
                    Text(TimeFormat.format(passage.start), style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(end = 12.dp))
                    // The translation is appended only when it is not blank, so reference "John
                    // 3:16" with translation "ESV" shows "John 3:16 · ESV", and a blank
                    // translation shows the reference alone.
                    Text(passage.reference + (passage.translation.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""), style = MaterialTheme.typography.bodyMedium)
                }
            }
            1 -> {
                val current = id as List<Episode>
                val nav = this.nav as Nav
                var confirm = extra as MutableState<String>
                // The confirm state object is handed to Actions.onListAction as it is, so any
                // change made there lands in the caller's state.
                Button(
                onClick = { Actions.onListAction(current, nav, confirm) },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                content = ComposableSingletonsPlaylistScreens.lambda_5,
            )
            }
            2 -> {
                // The button stays enabled only while Picking.on is false.
                val enabled = !(id as Picking).on
                val trimmed = extra as List<Episode>
                val nav = this.nav as Nav
                Button(
                onClick = { Actions.onPickingAction(trimmed, nav, false) },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                enabled = enabled,
                content = ComposableSingletonsPlaylistScreens.lambda_2,
            )
            }
            else -> {
                // Handles every classId other than 0, 1 and 2, drawing one playlist choice; a null
                // p1 stands for the "no playlist" option.
                val choice = p1 as Playlist?
                val name = choice?.name ?: run {
                    // A null choice takes the home_playlist_none text, and an entry missing from
                    // the English table formats an empty string.
                    val resources: Resources? = Words.resources
                    if (resources == null) {
                        // No resources yet: fall back to the built-in English strings
                        val s = Words.English.strings[Words.English.names[R.string.home_playlist_none]]
                        Words.English.format(arrayOf(), s ?: "")
                    } else {
                        resources.getString(R.string.home_playlist_none)
                    }
                }
                // Rows match by id, so a null choice is marked selected when no playlist is
                // selected, because null equals null.
                val selectedPlaylist = extra as Playlist?
                val selected = selectedPlaylist?.id == choice?.id
                val  library = this.nav as Library
                val itemId = id as String
                // The choice passes through even when null, letting Settings.onPlaylistChoice
                // receive the "no playlist" pick.
                val onSelect = {
                    library.routeShow(itemId, choice?.id)
                }
                ChoiceRow(name, selected, onClick = onSelect)
            }
        }
    }
}
