/*
 * Recomputes an episode's mutes on Dispatchers.Default and installs them only if that episode is
 * still current, then has the skips and chapters follow; an unknown id does nothing.
 */
package app.galrator.android.play

import app.galrator.android.GalratorApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerHub.refreshSkips(episodeId: String) {
    val episode = GalratorApp.lib.episode(episodeId) ?: return
    val mutes = withContext(Dispatchers.Default) { mutesFor(episode) }
    if (ui.value.episodeId == episodeId) installMutes(episodeId, mutes)
    refreshSkipsSoon(episodeId)
}
