/*
 * Wraps deleting one playlist from the given Library as a no-argument callback, always through
 * deletePlaylistWithUndo with playlist.id.
 */
package app.galrator.android.ui

import app.galrator.android.model.Library
import app.galrator.android.model.Playlist

// Deletes the playlist with undo; the second variant first closes the open swipe row.
internal class PlaylistDeleteAction(
    private val library: Library,
    private val playlist: Playlist,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        // classId 0 deletes directly; any other value first clears the open swipe row with
        // RowSwipe.openId = null.
        when (classId) {
            0 ->
                    run {
                        val id = playlist.id
                        library.deletePlaylistWithUndo(id)
                    }
            else ->
                    run {
                        RowSwipe.openId = null
                        library.deletePlaylistWithUndo(playlist.id)
                    }
        }
    }
}
