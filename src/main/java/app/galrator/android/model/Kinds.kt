/*
 * Maps cut-category ids to display names and trims free-text labels to short phrases. Display
 * names are either localized or a fixed English string for saving. Unknown ids fall through to the
 * custom name in both mappings. Localized names come from the installed resources when they are
 * set, otherwise from the built-in English table.
 */
package app.galrator.android.model

import app.galrator.android.Words
import app.kompakt.podcasts.R

/**
 * Fixed vocabulary of cut categories.
 */
object Kinds {
    /** Category ids. */
    val all = listOf("ad", "selfPromotion", "themeSong", "intro", "outro", "housekeeping", "custom")

    /** Localized display name for a kind; unknown kinds read as custom. */
    fun short(kind: String): String = when (kind) {
        "ad" -> word(R.string.work_tag_ad)
        "selfPromotion" -> word(R.string.work_tag_self_promotion)
        "themeSong" -> word(R.string.work_tag_theme_song)
        "intro" -> word(R.string.work_tag_intro)
        "outro" -> word(R.string.work_tag_outro)
        "housekeeping" -> word(R.string.work_tag_housekeeping)
        else -> word(R.string.work_tag_custom)
    }

    /** Fixed English name for a kind; unknown kinds read as custom. */
    fun saved(kind: String): String = when (kind) {
        "ad" -> "Sponsor"
        "selfPromotion" -> "Plug"
        "themeSong" -> "Theme"
        "intro" -> "Intro"
        "outro" -> "Outro"
        "housekeeping" -> "Housekeeping"
        else -> "Custom"
    }

    /**
     * Trims a label to a short phrase: the first sentence (ended by ".", ";", ":", "!" or "?") or
     * the first clause (before an en/em dash), at most 40 chars, broken at a word, with an ellipsis
     * when it had to be cut.
     */
    fun shorten(label: String): String {
        val spaced = label.trim()
        // Splits after sentence punctuation that is followed by whitespace, or at a spaced en or
        // em dash, and only the first piece is used; "Sponsor: Acme. Use code X" splits at ": "
        // into "Sponsor:", which trims to "Sponsor".
        val clauses = Regex("(?<=[.;:!?])\\s|\\s[\u2013\u2014]\\s").split(spaced)
        val clause = clauses.first()
            .trim()
            .trimEnd('.', ';', ':', ',')
        // A clause of 40 chars or fewer is returned as is, without an ellipsis.
        if (clause.length <= SHORT) return clause
        // Over budget: cut at the last word break within the limit.
        val cut = clause.take(SHORT)
        // If the first 40 chars hold no space, the whole 40-char cut is kept instead of breaking
        // at a word.
        val broken = cut.substring(0, cut.lastIndexOf(' ').takeIf { it != -1 } ?: cut.length)
        // Falls back to the hard 40-char cut if the word break left only blanks; the ellipsis is
        // added on every path that reaches here.
        return (broken.ifBlank { clause.take(SHORT) }).trimEnd(',', ';', ':') + "\u2026"
    }

    /** Localized string, falling back to the built-in English table when no resources are set. */
    private fun word(id: Int): String {
        val resources = Words.resources
        // With no resources, looks up the id's name in the English table and formats it with no
        // arguments; a missing entry formats an empty template.
        if (resources == null) {
            val template = Words.English.strings[Words.English.names[id]]
            return Words.English.format(emptyArray<Any>(), template ?: "")
        }
        return resources.getString(id)
    }

    /**
     * Character budget shared by the length check and both cuts in shorten.
     */
    private const val SHORT = 40
}
