/*
 * Plain HTTP GET for feeds, search, chapters and audio: opens a connection with timeouts and the
 * app's user agent, follows redirects itself (also from http to https and back, which
 * HttpURLConnection will not do), and reads text bodies in the charset they declare.
 */
package app.galrator.android.feeds

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

object Http {

    /** Sent with every request; some hosts refuse requests that carry no user agent. */
    const val USER_AGENT = "Galrator/1.0 (Android; podcast app)"

    /** Hops followed before a redirect chain counts as a loop. */
    const val MAX_REDIRECTS = 8

    /** Connect and read timeout for text bodies (feeds, search answers, chapters). */
    const val TEXT_TIMEOUT_MS = 30000

    /** `charset=` in a Content-Type header. */
    private val headerCharset = Regex("(?i)charset=[\"']?([\\w.:-]+)")

    /** `encoding="…"` in an XML declaration at the start of a body. */
    private val xmlEncoding = Regex("^\\s*<\\?xml[^>]*encoding=[\"']([\\w.:-]+)[\"']")

    /**
     * Opens a GET of [url] with [timeoutMs] for connecting and for each read, following up to
     * [MAX_REDIRECTS] redirects to http or https addresses. The returned connection has its
     * status read but not its body; a 4xx or 5xx status shows as an IOException from its
     * `inputStream`. The caller disconnects it.
     */
    fun open(timeoutMs: Int, url: String): HttpURLConnection {
        var target = URL(url)
        repeat(MAX_REDIRECTS + 1) {
            val conn = target.openConnection() as HttpURLConnection
            conn.connectTimeout = timeoutMs
            conn.readTimeout = timeoutMs
            conn.instanceFollowRedirects = false
            conn.setRequestProperty("User-Agent", USER_AGENT)
            val code = conn.responseCode
            val location = conn.getHeaderField("Location")
            if (code !in 300..399 || code == HttpURLConnection.HTTP_NOT_MODIFIED || location == null) return conn
            conn.disconnect()
            target = URL(target, location)
            if (target.protocol != "http" && target.protocol != "https") throw IOException("Redirect to ${target.protocol}")
        }
        throw IOException("Too many redirects")
    }

    /**
     * The body of a GET of [url] as text, decoded in the charset of the Content-Type header, else
     * of the XML declaration, else UTF-8. A status other than 2xx throws an IOException.
     */
    fun getText(url: String): String {
        val conn = open(TEXT_TIMEOUT_MS, url)
        try {
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("HTTP $code")
            val body = conn.inputStream.use { it.readBytes() }
            val name = conn.contentType?.let { headerCharset.find(it)?.groupValues?.get(1) }
                ?: xmlEncoding.find(String(body, 0, minOf(body.size, 200), Charsets.ISO_8859_1))?.groupValues?.get(1)
            val charset = name?.let { runCatching { Charset.forName(it) }.getOrNull() } ?: Charsets.UTF_8
            return String(body, charset)
        } finally {
            conn.disconnect()
        }
    }
}
