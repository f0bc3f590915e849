/*
 * Resolves settings string resources to text, falling back to bundled English, and turns text into
 * normalized search tokens; `path` builds breadcrumb labels under the AI-editing heading.
 */
package app.galrator.android.ui

import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.kompakt.podcasts.R
import java.text.Normalizer
import java.util.Locale

object SettingsIndex {

    data class Entry(
        val title: String,
        val where: String,
        val screen: Screen,
        val words: String,
    )

    /**
     * Joins the settings_ai_editing title and the given string with " › ", both resolved through
     * `w`.
     */
    fun path(id: Int): String = w(R.string.settings_ai_editing) + " › " + w(id)

    // Falls back to the bundled English strings when no resources are available.
    fun w(id: Int): String {
        val resources = Words.resources
        if (resources == null) {
            val template = English.strings[English.names[id]] ?: ""
            return English.format(emptyArray<Any>(), template)
        }
        return resources.getString(id)
    }

    // Splits text into lowercase, accent-free search tokens.
    internal fun words(text: String): ArrayList<String> {
        // Lowercasing before NFD splits accented letters into base plus combining marks, which
        // `marks` strips, so "Café" becomes "cafe"; ł and ß do not decompose, so they are mapped
        // by hand.
        val normalized = Normalizer.normalize(text.lowercase(Locale.ROOT), Normalizer.Form.NFD)
            .replace(marks, "")
            .replace('\u0142', 'l')
            .replace("ß", "ss")
        // Removing joiners before splitting keeps "wi-fi" as "wifi"; dots stay inside tokens but
        // are trimmed from the ends, so "v1.2." gives "v1.2".
        val tokens = normalized.replace(joiners, "")
            .split(notWords)
            .map { it.trim('.') }
            .filter { it.isNotEmpty() }
        return ArrayList(tokens)
    }

    data class Shown(
        val gemini: Boolean,
        val groq: Boolean,
        val hiddenTabs: Boolean,
        val snipsConnected: Boolean,
        val timeSaved: Boolean,
    )

    val marks = Regex("\\p{Mn}+")
    val joiners = Regex("[-'’]")
    val notWords = Regex("[^\\p{L}\\p{N}.]+")
}
