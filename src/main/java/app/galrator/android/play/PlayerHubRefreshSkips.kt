/*
 * Recomputes an episode's mutes on Dispatchers.Default and installs them only if that episode is
 * still current, then has the skips and chapters follow; an unknown id does nothing. Whoever calls
 * it, the player is touched on its own thread (the main one), as the player requires.
 */
package app.galrator.android.play

import app.galrator.android.GalratorApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerHub.refreshSkips(episodeId: String): Unit = withContext(Dispatchers.Main.immediate) {
    val episode = GalratorApp.lib.episode(episodeId) ?: return@withContext
    val mutes = withContext(Dispatchers.Default) { mutesFor(episode) }
    if (ui.value.episodeId == episodeId) installMutes(episodeId, mutes)
    refreshSkipsSoon(episodeId)
}
