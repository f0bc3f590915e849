/*
 * Sends one snip to several tools in turn and reports one message for the whole batch.
 */
package app.galrator.android

import app.galrator.android.edit.SnipExport
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R

/** Send a snip to every listed tool, collecting what each send reports. The first
 *  report is shown; when there is none, say which tools it went to. */
suspend fun sendSnipEverywhere(tools: List<SnipExport.Tool>, id: String) {
    // mapNotNull keeps only non-null reports, so a tool whose send returns null adds nothing here.
    val names = tools.mapNotNull { Actions.sendSnip(id, it) }
    Feedback.show(names.firstOrNull()
        ?: Words.of(R.string.snips_sent_to, tools.joinToString(", ") { Words.of(it.labelRes) }), 6L)
}
