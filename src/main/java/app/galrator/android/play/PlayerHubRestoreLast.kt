/*
 * Marks the episode as current in the UI state on Dispatchers.Default, reading its stored analysis,
 * published data and mutes there first so that they are cached before it loads; then, back in the
 * caller's context, loads it at its saved position without starting playback.
 */
package app.galrator.android.play

import app.galrator.android.GalratorApp
import app.galrator.android.lib
import app.galrator.android.model.Episode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Pick up where you left off: restore the episode's state off the main thread, then play it
 * if it is still the current episode and nothing is loaded in the player yet. */
suspend fun PlayerHub.restoreLast(ep: Episode) {
    withContext(Dispatchers.Default) {
        // The stored analysis and published data are read so that mutesFor finds them cached.
        GalratorApp.lib.analysis(ep.id)
        GalratorApp.lib.published(ep.id)
        mutesFor(ep)
        ui.value = ui.value.copy(episodeId = ep.id)
    }
    // The id check skips playback if another episode became current in the meantime; when
    // lib.episode yields null, nothing plays.
    if (ui.value.episodeId == ep.id && player.mediaItemCount <= 0) {
        lib.episode(ep.id)?.let { play(it, autoAdvance = false) }
    }
}
