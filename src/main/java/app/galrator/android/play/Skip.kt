/*
 * Holds a skippable span of an episode and turns its label into display text. shownLabel maps
 * known labels to string resources, and falls back to built-in English when no resources are
 * loaded; inSentence adapts that text for use inside a sentence. Equality and hashing cover all
 * five fields.
 */
package app.galrator.android.play

import app.galrator.android.Words
import app.galrator.android.model.Kinds
import app.kompakt.podcasts.R

import java.util.Locale

class Skip(
    val start: Double, val end: Double, val id: String,
    /** the text describing the skipped part. */
    val label: String,
    /** the taxonomy kind, or null. */
    val kind: String?
) {
    val inSentence: String get() {   // lowercase the first letter for use mid-sentence, except in German
        val s = shownLabel; return if (Locale.getDefault().language == "de" || s.isEmpty()) s else s[0].lowercase() + s.substring(1)
    }

    /** the label as shown in the UI: known labels are translated, saved taxonomy kinds use their short name. */
    
    val shownLabel: String get() = when {
        label == "sexual content" -> getString(R.string.player_cut_sexual)
        label == "intro" -> getString(R.string.player_cut_intro)
        label == "outro" -> getString(R.string.player_cut_outro)
        // Example: "chapter “News”" has 14 characters, so substring(9, 13) gives News. A bare
        // "chapter “”" is exactly 10 characters and yields an empty name, so the length test keeps
        // the range valid.
        label.startsWith("chapter \u201c") && label.endsWith("\u201d") && label.length >= 10 ->
            getString(R.string.player_cut_chapter, label.substring(9, label.length - 1))
        kind != null && label == Kinds.saved(kind) -> Kinds.short(kind)
        else -> label
    }

    // app resources when available, else the built-in English strings
    private fun getString(id: Int, vararg args: Any): String {
        val resources = Words.resources
        if (resources == null) {
            // An id with no English template is formatted from an empty template.
            val template = Words.English.strings[Words.English.names[id]]
            return Words.English.format(args, template ?: "")
        }
        // Without args, the plain getString is used, so the text is returned as stored and no
        // format specifiers are applied.
        return if (args.isEmpty()) resources.getString(id) else resources.getString(id, *args)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Skip) return false
        // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches Double.hashCode in hashCode below.
        return id == other.id && start.compareTo(other.start) == 0 && end.compareTo(other.end) == 0 &&
            label == other.label && kind == other.kind
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + start.hashCode()
        result = result * 31 + end.hashCode()
        result = result * 31 + label.hashCode()
        return result * 31 + (kind?.hashCode() ?: 0)
    }

    override fun toString(): String = "Skip(id=$id, start=$start, end=$end, label=$label, kind=$kind)"
}
