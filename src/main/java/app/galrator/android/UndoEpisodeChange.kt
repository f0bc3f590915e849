/*
 * Undoes a pending episode change once the user confirms it. It clears the undo mark, then
 * restores the snapshot, and then may queue background work.
 */
package app.galrator.android

import app.galrator.android.edit.SnipWriter
import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.LibraryData

internal class UndoEpisodeChange(
    private val library: Library,
    private val episode: Episode,
    private val prompt: Boolean,
    private val editSnapshot: Episode,
    private val editManual: Boolean,
) : () -> Unit {
  override fun invoke() {
    // The undo mark is removed before the episode is rewritten.
    library.awaitingUndo.remove(episode.id)
    // The episode takes back the snapshot's edit state (queued when the edit was asked by hand),
    // its request and its dismissal.
    library.updateEpisode(episode.id) {
      it.copy(state = if (editManual) EditState("queued") else editSnapshot.state, editRequested = editSnapshot.editRequested,
        requestedAt = editSnapshot.requestedAt, dismissed = editSnapshot.dismissed)
    }
    // Case 1 of `ActionsLambda8` adds the episode to up next again.
    if (prompt) library.edit { ActionsLambda8(episode, 1)(it) as LibraryData }
    // The work service is started only for a requested edit that is not yet done.
    if (!editSnapshot.editRequested) return
    if (editSnapshot.state.isDone) return
    SnipWriter.kick(app)
  }
}
