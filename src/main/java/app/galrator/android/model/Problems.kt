/*
 * Records failures as short, scrubbed text blocks. `note` builds a headline with a timestamp, a
 * few stack frames and up to two causes. It passes every line through key, address, mail, bearer
 * and token scrubbing, sends the block to the Android log, and appends it to a shared deque capped
 * at MAX_LINES. The whole deque is then rewritten into `file`. Nothing is recorded until `file` is
 * set, and `lines` is changed only under its own lock, so blocks from concurrent callers are not
 * interleaved.
 */
package app.galrator.android.model

import android.util.Log
import androidx.media3.common.PlaybackException
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Never kills the app. It copies each failure to the normal Android log and
 * mirrors the recent lines into [file], with stored keys, web addresses, mail
 * addresses, bearer tokens and long tokens scrubbed first.
 */
object Problems {

    /**
     * Recent cleaned lines, oldest first; it is changed only inside `note` while holding its own
     * lock.
     */
    val lines = ArrayDeque<String>()

    /** How many problems the kept lines hold: each is a headline; its frame and cause lines are indented. */
    val noted: Int get() = synchronized(lines) { lines.count { !it.startsWith("  ") } }

    /**
     * While this is null, `note` returns at once and writes to neither the Android log nor the
     * buffer.
     */
    var file: File? = null

    /** Supplies the app's own secrets so they can be removed from the log. */
    @Volatile
    var secrets: () -> List<String> = { emptyList() }

    val SERVICES = listOf(
        "groq.com", "googleapis.com", "openai.com", "chatgpt.com", "notion.com", "readwise.io",
    )

    /** Timestamp format for each recorded failure. */
    val STAMP = object : ThreadLocal<SimpleDateFormat>() {
        // SimpleDateFormat is not thread-safe, so each thread gets its own instance.
        override fun initialValue() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    }

    /** A web address; group 1 is the host. */
    val WEB = Regex("(?i)\\b(?:https?|wss?)://([^/\\s?#\"'<>)]+)[^\\s\"'<>)]*")

    /** Mail addresses identify a person and are not kept. */
    val EMAIL = Regex("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}")

    /** A key in the header keeps its place; only its content goes. */
    val BEARER = Regex("(?i)\\bbearer\\s+\\S+")

    /**
     * Long random tokens. The threshold (24) keeps words and identifiers such
     * as `EpisodeEntity` and `MissingFieldException` intact.
     */
    val TOKEN = Regex("[A-Za-z0-9_\\-]{24,}")

    /**
     * One line naming the failure: its type, the playback error code if any,
     * and the message cut before any quoted JSON input.
     */
    fun describe(e: Throwable): String = listOfNotNull(
        e.javaClass.simpleName.ifBlank { e.javaClass.name },
        (e as? PlaybackException)?.errorCodeName,
        e.message?.substringBefore("\nJSON input:")?.substringBefore("JSON input:")?.take(300),
    ).joinToString(" · ")

    fun note(what: String, e: Throwable? = null, depth: Int = 3) {
        val target = file ?: return
        // A failing secrets supplier must not stop the report.
        val known = runCatching { secrets() }.getOrDefault(emptyList())
        val cleaned = buildList {
            val stamp = STAMP.get()!!.format(Date())
            add("$stamp $what" + (e?.let { ": " + describe(e) }.orEmpty()))
            if (e != null) {
                // App frames first; only when there are none or a deeper stack
                // is asked for are the top frames added as well.
                val app = e.stackTrace.filter { it.className.startsWith("app.galrator", false) }
                val all = e.stackTrace
                // Example: with depth 3 and two app frames, only those two are kept; with depth 5,
                // the top five frames come first, followed by any app frames not already among
                // them.
                val deep = if (depth <= 3 && app.isNotEmpty()) {
                    app.take(depth)
                } else {
                    (all.take(depth) + app.take(depth)).distinct()
                }
                deep.forEach {
                    // Only app frames lose the package prefix; frames from other packages keep
                    // their full class name.
                    val frame = it.className.removePrefix("app.galrator.android.") + "." +
                        it.methodName + "(" + it.fileName + ":" + it.lineNumber + ")"
                    add("  at $frame")
                }

                // At most two causes, so that a cyclic cause cannot overflow.
                var cause = e.cause
                var n = 0
                while (cause != null && cause !== e && n < 2) {
                    add("  caused by " + describe(cause))
                    cause = cause.cause
                    n++
                }
            }
        }.map { line ->
            val hidden = known.fold(line) { text, key -> if (key.length >= 8) text.replace(key, "[key]") else text }
            var clean = WEB.replace(hidden) { match -> match.groupValues[1] }
            clean = EMAIL.replace(clean, "[email]")
            clean = BEARER.replace(clean, "Bearer [hidden]")
            // Runs last, so any run of 24 or more word characters that is still left, such as a
            // hash in a message, becomes [token].
            TOKEN.replace(clean) { m -> if (m.value.startsWith("[") && m.value.endsWith("]")) m.value else "[token]" }
        }

        // `android.util.Log` is a stub in the JVM tests and the call fails
        // there. The report in [file] must be written in both.
        runCatching { Log.w("Galrator", cleaned.joinToString("\n")) }
        synchronized(lines) {
            lines.addAll(cleaned)
            // Whole lines are dropped from the front, oldest first, until MAX_LINES remain.
            while (lines.size > MAX_LINES) lines.removeFirst()
            // Frame and cause lines cut loose from their headline go.
            while (lines.firstOrNull()?.startsWith("  ") == true) lines.removeFirst()
            // The file is rewritten in full each time; a failed write is ignored, and the next
            // call writes the whole buffer again.
            runCatching { target.writeText(lines.joinToString("\n")) }
        }
    }

    private const val MAX_LINES = 80
}
