/*
 * Folds text for the episode search: lower case, accents dropped, every run of other characters
 * turned into one space, and a space in front of every word, so " word" finds a word start in an
 * entry and a query folds to the same form as the text it is looked for in.
 */
package app.galrator.android.model

import java.text.Normalizer

/** Text folding shared by the search index and the search query. */
object SearchFold {
    private val marks = Regex("\\p{Mn}+")
    private val tags = Regex("<[^>]*>")
    private val entities = Regex("&#?\\w+;")
    private val gaps = Regex("[^\\p{L}\\p{N}]+")

    /** [text] folded whole, as for titles. */
    fun fold(text: String): String = fold(Int.MAX_VALUE, text, false)

    /**
     * [text] folded to at most [maxChars] characters of source text; with [strip], HTML tags and
     * entities (show notes) are dropped first. The result starts with a space unless it is empty.
     */
    fun fold(maxChars: Int, text: String, strip: Boolean): String {
        var t = if (strip) text.replace(tags, " ").replace(entities, " ") else text
        if (t.length > maxChars) t = t.substring(0, maxChars)
        val plain = marks.replace(Normalizer.normalize(t.lowercase(), Normalizer.Form.NFD), "")
        val words = plain.replace(gaps, " ").trim()
        return if (words.isEmpty()) "" else " $words"
    }
}
