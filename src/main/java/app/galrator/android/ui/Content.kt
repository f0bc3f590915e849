/*
 * Reads a show's analysis once at construction and keeps the derived flags as read-only
 * properties, so the profanity tally is worked out from the transcript up front.
 */
package app.galrator.android.ui

import app.galrator.android.model.Analysis
import app.galrator.android.model.Profanity

/** Content flags read from a show's transcript analysis: the swearing tally, the sexual moments and
 *  whether the content was checked. */
class Content(analysis: Analysis) {
    /**
     * Computed eagerly when the Content is built, not on each read.
     */
    val tally = Profanity.tallyOf(analysis.transcript)
    val sexual = analysis.sexual
    val checked = analysis.contentChecked
    /** True when the analysis names a transcript provider. */
    val edited = analysis.provider.isNotEmpty()
}
