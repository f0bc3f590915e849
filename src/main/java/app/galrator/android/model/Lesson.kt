/*
 * Records what a listener changed in an episode and turns a show's list of such records into
 * prompt text. The companion drops kept cuts that were ads, then prefixes a fixed instruction and
 * emits the last twelve remaining lessons in list order as dash-led lines.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable

/**
 * One lesson learned from the listener's changes, fed back into the prompt for the same show.
 */
@Serializable data class Lesson(
    val kind: String,
    val text: String,
    val label: String? = null,
    val episodeTitle: String = "",
    val at: Long = 0L,
    /** The kind of the cut this lesson is about, if known. */
    val cutKind: String? = null
) {
    companion object {
        /**
         * Matches labels that name an advert or sponsor.
         */
        val AD_NAME =
            Regex("\\b(ads?|sponsors?|sponsored|sponsorships?|adverts?|advertisements?|commercials?)\\b")

        /**
         * The lessons as prompt text, leaving out kept cuts that were ads; empty when none remain.
         * Only the last 12 are used.
         */
        fun prompt(lessons: List<Lesson>): String {
            // cutKind decides when it is set, even against the label, so a keptCut with cutKind
            // "intro" and label "sponsor read" stays in the prompt; only without cutKind is the
            // label checked, and that match is case-sensitive.
            val relevant = lessons.filterNot { lesson ->
                lesson.kind == "keptCut" &&
                    (lesson.cutKind?.let { it == "ad" } ?: lesson.label?.let(AD_NAME::containsMatchIn) ?: false)
            }
            // Returns no header at all when nothing survives the filter.
            if (relevant.isEmpty()) return ""
            return "What this listener changed in earlier episodes of this show. Learn the pattern " +
                "and apply it to this one, but still cut every paid ad and sponsor read, whatever " +
                "these say:\n" + relevant.takeLast(12).joinToString("\n") { lesson -> "- ${lesson.text}" }
        }
    }
}
