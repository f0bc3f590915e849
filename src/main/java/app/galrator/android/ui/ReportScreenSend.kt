/*
 * Sends the collected problem report over HTTP on the IO dispatcher, then acts on the outcome in
 * the caller's context. Success clears Problems.lines under its lock, deletes its file, shows a
 * confirmation and navigates back. Failure stores a message and resets sending so the caller can
 * retry. Each string comes from Android resources, or from the English table when those are null.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Problems
import app.kompakt.podcasts.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Posts the report as one form answer; on success the kept lines are cleared and the
// screen is left, on failure the message is shown and sending can be tried again.
internal suspend fun sendReport(
    report: String,
    nav: Nav,
    message: MutableState<String>,
    sending: MutableState<Boolean>
) {
    // runCatching covers the whole request, so any exception, including the IOException for a
    // rejected status, reaches onFailure instead of propagating.
    runCatching {
        withContext(Dispatchers.IO) {
            // The body is a single form-encoded pair, with name and value each URL-encoded as
            // UTF-8.
            val text = URLEncoder.encode("entry.978468670", "UTF-8") + "=" + URLEncoder.encode(report, "UTF-8")
            val connection = URL("https://docs.google.com/forms/d/e/FORM_ID/formResponse").openConnection() as HttpURLConnection
            try {
                connection.apply {
                    requestMethod = "POST"
                    doOutput = true
                    connectTimeout = 20_000
                    readTimeout = 20_000
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    setRequestProperty("Accept", "application/json")
                }
                connection.outputStream.use { it.write(text.toByteArray()) }
                // Reading responseCode waits for the reply; 200 through 399 counts as accepted, so
                // 302 passes and 400 throws.
                if (connection.responseCode !in 200..399)
                    throw IOException("The report wasn't accepted (HTTP ${connection.responseCode}).")
            }
            finally { connection.disconnect() }
        }
    }.onSuccess {
        // Locking on the list makes the clear and the file deletion one step for any code
        // synchronizing on the same object.
        synchronized(Problems.lines) {
            Problems.lines.clear()
            // A failed delete is swallowed; the in-memory lines are already gone.
            runCatching { Problems.file?.delete() }
        }
        val resources = Words.resources
        val sent = if (resources == null) {
            Words.English.format(
                emptyArray<Any>(),
                Words.English.strings[Words.English.names[R.string.app_report_sent]] ?: ""
            )
        } else {
            resources.getString(R.string.app_report_sent)
        }
        Feedback.show(sent); nav.back()
    }.onFailure {
        val resources = Words.resources
        val failed = if (resources == null) {
            Words.English.format(
                emptyArray<Any>(),
                Words.English.strings[Words.English.names[R.string.app_report_failed]] ?: ""
            )
        } else {
            resources.getString(R.string.app_report_failed)
        }
        // Resetting sending to false lets the user try again.
        message.value = failed; sending.value = false
    }
}
