/*
 * Looks up localized strings and plurals through Android Resources once they are set, and before
 * that rebuilds English text from tables keyed by resource name, mapping ids to names by
 * reflecting over the generated R classes. Arguments are applied with String.format on both paths.
 * It also gathers startup timing marks into a shared buffer.
 */
package app.galrator.android

import android.content.res.Resources
import android.os.Process
import android.os.SystemClock
import app.kompakt.podcasts.R

import java.text.NumberFormat
import java.util.Locale

/**
 * String lookup through [Resources], falling back to the [English] tables
 * while no resources are set.
 */
object Words {
    /** null until set; [English] answers meanwhile. */
    @Volatile var resources: Resources? = null

    fun of(id: Int, vararg args: Any): String {
        // With no resources, an id with no name or no English entry yields an empty string,
        // formatted with the args; e.g. an unknown id returns "".
        val res = resources ?: return English.format(args, English.names[id]?.let { English.strings[it] } ?: "")
        return if (args.isEmpty()) res.getString(id) else res.getString(id, *args)
    }

    fun many(id: Int, quantity: Int, vararg args: Any): String {
        val res = resources
        if (res == null) {
            val forms = English.names[id]?.let { English.plurals[it] }
            val text = if (forms != null) {
                // Only the one and other forms are used: quantity 1 picks one, anything else,
                // including 0, picks other, and a missing one falls back to other.
                forms[if (quantity == 1) "one" else "other"] ?: forms["other"] ?: ""
            } else {
                ""
            }
            return English.format(args, text)
        }
        return if (args.isEmpty()) res.getQuantityString(id, quantity) else res.getQuantityString(id, quantity, *args)
    }

    /**
     * Grouped in the default locale, e.g. 12345 gives 12,345 under an English locale.
     */
    fun number(n: Int): String =
        NumberFormat.getIntegerInstance().format(n)

    // startup timing marks, in ms since the process started
    var logged = false
    val marks = StringBuilder()

    @Synchronized
    fun mark(what: String) {
        // Once logged is true, further marks are dropped.
        if (logged) return
        marks.append(what).append(' ')
            .append(SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime())
            .append(", ")
    }

    /** Fallback tables: resource names by id, and English strings and plurals by name. */
    object English {
        /**
         * Both tables start empty here; lookups miss until they are filled.
         */
        val strings = HashMap<String, String>()
        val plurals = HashMap<String, Map<String, String>>()

        val names: HashMap<Int, String> by lazy {
            HashMap<Int, String>().apply {
                for (type in listOf(R.string::class.java, R.plurals::class.java)) {
                    // getInt(null) works because R fields are static; each resource id maps to its
                    // field name.
                    for (field in type.fields) put(field.getInt(null), field.name)
                }
            }
        }

        /**
         * Locale.US keeps digits and decimal marks unlocalized in fallback text.
         */
        fun format(args: Array<out Any?>, s: String): String =
            if (args.isNotEmpty()) String.format(Locale.US, s, *args) else s

        /** Unquotes a resource string and resolves its \n and \t escapes; any other
         *  escaped character stands for itself. */
        fun plain(s: String): String {
            var text = s.trim()
            // Quotes are removed only when both ends have one; e.g. "Hi" in quotes becomes Hi.
            if (text.length >= 2 && text.startsWith('"') && text.endsWith('"')) {
                text = text.substring(1, text.length - 1)
            }
            val out = StringBuilder(text.length)
            var i = 0
            while (i < text.length) {
                val c = text[i]
                // A trailing lone backslash has no following character and is kept as is; e.g.
                // a\nb becomes a, newline, b, and \' becomes '.
                if (c == '\\' && i + 1 < text.length) {
                    out.append(
                        when (val next = text[i + 1]) {
                            'n' -> '\n'
                            't' -> '\t'
                            else -> next
                        }
                    )
                    i += 2
                    continue
                }
                out.append(c)
                i++
            }
            return out.toString()
        }
    }
}
