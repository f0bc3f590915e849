/*
 * Click action whose untyped arguments are read according to classId. For 0, r is a SearchResult,
 * scope a CoroutineScope and messageNav a message state. Otherwise r is a Playlist, scope the
 * ArrayList of item strings and messageNav the Nav. A wrong pairing fails at invoke time.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.feeds.SearchResult
import app.galrator.android.model.LibraryPlaylistUpdate
import app.galrator.android.model.Playlist
import app.kompakt.podcasts.R
import kotlinx.coroutines.CoroutineScope

// classId 0 follows a search result; any other classId adds the collected items to a playlist.
internal class AddScreenAction(
    private val r: Any,
    private val scope: Any,
    private val messageNav: Any,
    private val classId: Int,
) : () -> Unit {
    /**
     * The generic casts are unchecked because of erasure, so wrong element types only show up
     * later.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            0 -> (scope as CoroutineScope).add((r as SearchResult).feedUrl, messageNav as MutableState<String?>)
            else -> {
                val playlist = r as Playlist
                val list = scope as ArrayList<String>
                // items + list appends the collected items after the playlist's existing ones, and
                // no duplicate check is done here.
                GalratorApp.lib.edit(LibraryPlaylistUpdate(playlist.id) { it.copy(episodeIds = it.episodeIds + list) })
                // The playlist name fills the placeholder, and the English text is used when no
                // resources are loaded.
                val text = Words.resources?.getString(R.string.home_added_to, playlist.name)
                    ?: Words.English.format(
                        arrayOf(playlist.name),
                        Words.English.names[R.string.home_added_to]?.let { Words.English.strings[it] } ?: "",
                    )
                // After the confirmation is shown, the screen navigates back.
                Feedback.show(text)
                (messageNav as Nav).back()
                }
            }
        }
    }
