/*
 * Queues a speaker lookup once for episodes whose analysis exists but is not yet checked.
 */
package app.galrator.android.ui

import app.galrator.android.edit.findLater
import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode

/** Queue a speaker lookup for the episode unless the analysis was already checked. */
internal suspend fun speakerCheck(analysis: Analysis?, episode: Episode) {
    if (analysis != null && !analysis.speakersChecked) findLater(episode.id)
}
