/*
 * Queues a speaker lookup once for episodes whose analysis exists but is not yet checked.
 */
package app.galrator.android.ui

import app.galrator.android.edit.Speakers
import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode

/** Queue a speaker lookup for the episode unless the analysis was already checked. */
private suspend fun speakerCheck(analysis: Analysis?, episode: Episode) {
    if (analysis != null && !analysis.speakersChecked) Speakers.findLater(episode.id)
}
