/*
 * Inserts the playlist at index through library.edit, then routes every id in ids to target, in
 * set iteration order.
 */
package app.galrator.android.model

internal class LibraryEditAction(
    private val library: Library,
    private val ids: Set<String>,
    private val index: Int,
    private val playlist: Playlist,
    private val target: String,
) : () -> Unit { override fun invoke() { library.edit { data -> data.copy(playlists = data.playlists.toMutableList().apply { add(index, playlist) }) }; ids.forEach { id -> library.routeShow(id, target) } } }
