/*
 * Click handler for a show's playlist picker. Kind 0 routes the show to the given playlist, or
 * passes a null id when playlist is null. Other kinds first apply a library edit to the show's
 * feed episodes under its current route, if there is one, then show a confirmation that names the
 * playlist.
 */
package app.galrator.android.ui

import app.galrator.android.Words
import app.galrator.android.model.Library
import app.galrator.android.model.LibraryPlaylistUpdate
import app.galrator.android.model.Playlist
import app.kompakt.podcasts.R

internal class ShowSettingsPlaylistAction(
    private val library: Library,
    private val id: String,
    private val playlist: Playlist?,
    private val kind: Int,
) : Function0<Unit> {
    override operator fun invoke() {
        when (this.kind) {
            0 -> {
                library.routeShow(id, playlist?.id)
            }

            else -> {
                // The edit is skipped when the show has no current route; episodeIds is empty if
                // myFeed holds none of the show's episodes.
                val existing = library.playlistRoutes.value[id]
                if (existing != null) {
                    val episodeIds = library.myFeed().filter { it.podcastId == id }.map { it.id }
                    library.edit(LibraryPlaylistUpdate(existing) { it.copy(episodeIds = it.episodeIds + episodeIds) })
                }
                // On this path playlist must be non-null, or !! throws before any message is
                // shown.
                val args = arrayOf<Any?>(playlist!!.name)
                val resources = Words.resources
                // Falls back to the bundled English strings when no resources are set.
                val message = if (resources == null) {
                    Words.English.format(args, Words.English.strings[Words.English.names[R.string.home_added_to]] ?: "")
                } else {
                    resources.getString(R.string.home_added_to, *args)
                }
                Feedback.show(message)
            }
        }
    }
}
