/*
 * Waits 300 ms, then recomputes skips and chapters for the current episode on Dispatchers.Default,
 * and the content notices before its flagged sexual content unless that content is skipped.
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
    val (skips, chapters, notices) = withContext(Dispatchers.Default) {
        val flagged = if (GalratorApp.settings.v.skipSexual) null else GalratorApp.lib.analysis(episodeId)?.sexual
        Triple(skipsFor(episode), PlayerHub.chaptersFor(episode), flagged.orEmpty().map { it.start })
    }
    if (ui.value.episodeId != episodeId) return
    applySkips(skips, chapters)
    installNotices(notices)
}
