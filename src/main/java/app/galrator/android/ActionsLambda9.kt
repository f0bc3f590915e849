/*
 * Undoes a pending episode change once the user confirms it. It clears the undo mark, then
 * restores the snapshot, and then may queue background work.
 */
package app.galrator.android

import app.galrator.android.edit.WorkService
import app.galrator.android.model.Episode
import app.galrator.android.model.Library

internal class ActionsLambda9(
    private val library: Library,
    private val episode: Episode,
    private val prompt: Boolean,
    private val editSnapshot: Episode,
    private val editManual: Boolean,
) : () -> Unit {
  override fun invoke() {
    // The undo mark is removed before the episode is rewritten.
    library.awaitingUndo.remove(episode.id)
    library.updateEpisode(episode.id, ActionsLambda16(editSnapshot, editManual, 0))
    // Case 1 of `ActionsLambda8` adds the episode to up next again.
    if (prompt) library.edit(ActionsLambda8(episode, 1))
    // The work service is started only for a requested edit that is not yet done.
    if (!editSnapshot.editRequested) return
    if (editSnapshot.state.isDone) return
    WorkService.kick(app)
  }
}
