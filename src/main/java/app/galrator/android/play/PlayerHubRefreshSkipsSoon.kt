/*
 * Waits 300 ms, then recomputes skips and chapters for the current episode on Dispatchers.Default.
 * The current-episode check runs again afterwards because the episode may change during the delay
 * or the computation.
 */
package app.galrator.android.play

import app.galrator.android.GalratorApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun PlayerHub.refreshSkipsSoon(episodeId: String) {
    delay(300); if (ui.value.episodeId != episodeId) return
    val episode = GalratorApp.lib.episode(episodeId) ?: return
    val (skips, chapters) = withContext(Dispatchers.Default) {
        skipsFor(episode) to PlayerHub.chaptersFor(episode)
    }
    if (ui.value.episodeId == episodeId) applySkips(skips, chapters)
}
