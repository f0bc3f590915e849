/*
 * Writes seconds as a clock time ("m:ss", or "h:mm:ss" from an hour up) and reads such a time back.
 * The AI prompts carry times in this form and the editor's answers are read with parse, so both
 * directions must agree.
 */
package app.galrator.android.model

/** Clock-time text for seconds. */
object TimeFormat {
    /** [seconds] as "m:ss" or "h:mm:ss", rounded down to the second; negatives count as 0. */
    fun format(seconds: Double): String {
        val total = seconds.coerceAtLeast(0.0).toLong()
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }

    /**
     * Seconds from "h:mm:ss", "m:ss" or a plain number of seconds (each part may carry a
     * fraction, the last one most often); null when the text is none of these.
     */
    fun parse(text: String): Double? {
        val parts = text.trim().split(":")
        if (parts.size > 3) return null
        var total = 0.0
        for (part in parts) {
            val n = part.trim().toDoubleOrNull() ?: return null
            if (n < 0) return null
            total = total * 60 + n
        }
        return total
    }
}
