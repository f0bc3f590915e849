/*
 * Marks the episode as current in the UI state on Dispatchers.Default, then, back in the caller's
 * context, starts it from the beginning rather than resuming.
 */
package app.galrator.android.play

import app.galrator.android.lib
import app.galrator.android.model.Episode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Pick up where you left off: restore the episode's state off the main thread, then play it
 * if it is still the current episode and nothing is loaded in the player yet. */
suspend fun PlayerHub.restoreLast(ep: Episode) {
    withContext(Dispatchers.Default) {
        ui.value = ui.value.copy(episodeId = ep.id)
    }
    // The id check skips playback if another episode became current in the meantime; when
    // lib.episode yields null, nothing plays.
    if (ui.value.episodeId == ep.id && player.mediaItemCount <= 0) {
        lib.episode(ep.id)?.let { play(it, resume = false) }
    }
}
