/*
 * Stand-in for the Google Forms endpoint that takes the problem report
 * (docs.google.com/forms/d/e/<form>/formResponse), not app code: it keeps each form-encoded answer
 * (its entry.* fields) by form and answers 200 with the "response has been recorded" page; a POST
 * without any entry field gets 400, and anything but a POST to a formResponse path gets 404. Shaped
 * on the app's ui/ReportScreenSend.kt (sendReport).
 */
package stubs

import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class ReportFormServer : Server("docs.google.com") {
    /** Every answer kept: the form's id and its entry fields. */
    val received = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    init {
        on("/forms/") { ex ->
            val form = Regex("^/forms/d/e/([^/]+)/formResponse$").matchEntire(ex.requestURI.path)?.groupValues?.get(1)
            if (form == null || ex.requestMethod != "POST") return@on reply(ex, 404, "<html><body>Not Found</body></html>", "text/html")
            val fields = body(ex).decodeToString().split('&').filter { it.isNotEmpty() }.associate {
                val (k, v) = (it.split('=', limit = 2) + "").take(2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }.filterKeys { it.startsWith("entry.") }
            if (fields.isEmpty()) return@on reply(ex, 400, "<html><body>Bad Request</body></html>", "text/html")
            received += form to fields
            reply(ex, 200, "<html><body><div>Your response has been recorded.</div></body></html>", "text/html; charset=utf-8")
        }
    }
}
