/*
 * Computes the episode's mutes on the caller's dispatcher, while refreshSkips moves the same work
 * to Dispatchers.Default.
 */
package app.galrator.android.play

import app.galrator.android.GalratorApp
import app.galrator.android.model.Episode

internal suspend fun PlayerHub.restoreLast(episode: Episode) = run {
    // The stored analysis and published data are read but not used; only the mutes are returned.
    GalratorApp.lib.analysis(episode.id)
    GalratorApp.lib.published(episode.id)
    mutesFor(episode)
}
