/*
 * Returns the library's stored analysis and published record for one episode, either of which may
 * be null.
 */
package app.galrator.android

import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode
import app.galrator.android.model.Published

/** Loads the stored analysis and published data for [episode]. */
suspend fun playAnalysisCoroutine(episode: Episode): Pair<Analysis?, Published?> {
    val lib = GalratorApp.lib
    return lib.analysis(episode.id) to GalratorApp.lib.published(episode.id)
}
