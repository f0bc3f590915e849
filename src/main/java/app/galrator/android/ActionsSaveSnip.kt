/*
 * Titles and sums up a snip's quote text with the AI and stores both on the snip, and for a new
 * snip may then fan out to every connected tool.
 */
package app.galrator.android

import app.galrator.android.edit.SnipExport
import app.galrator.android.edit.SnipWriter
import app.galrator.android.model.Snip
import app.galrator.android.ui.Feedback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Save a snip's AI title and summary of [quote]. The write runs off the main thread. A new snip
 *  (no [old] one) is then sent to every connected tool when Send-on-save is on,
 *  showing whatever each send reports. */
suspend fun saveSnipWork(quote: String, s: Snip, old: Snip?) {
    val (title, summary) = withContext(Dispatchers.IO) { SnipWriter.write(quote, s.showTitle, s.episodeTitle) }
    // The update matches on the snip's id, so a snip deleted while the write ran is not recreated.
    snips.update(s.id) { q -> q.copy(title = title, summary = summary) }
    if (old != null || !settings.v.snipAutoSend) return
    // Sends are awaited one after another, and a null report shows nothing.
    for (tool in SnipExport.connected()) Actions.sendSnip(s.id, tool)?.let { Feedback.show(it, 8L) }
}
