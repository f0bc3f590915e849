/*
 * Looks up one episode's analysis and tallies profanity in its transcript; the tally's result is
 * discarded.
 */
package app.galrator.android.model

internal class LibraryWarmAnalysis(
    private val library: Library,
    private val id: String,
) {
    /* Computes the profanity tally for one episode's transcript, if it has an analysis. */
    suspend operator fun invoke() {
        val analysis = library.analysis(id)
        // Ids without an analysis are skipped.
        if (analysis != null) {
            Profanity.tallyOf(analysis.transcript)
        }
    }
}
