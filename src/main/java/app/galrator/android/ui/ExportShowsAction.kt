/*
 * Writes the followed shows as an OPML file to the document the user picked in the feed settings.
 */
package app.galrator.android.ui

import android.content.Context
import android.net.Uri

import app.galrator.android.feeds.Opml
import app.galrator.android.model.Problems

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Exports [shows], (title, feed URL) pairs, as OPML into the document at [uri]. */
class ExportShowsAction(
    private val context: Context,
    private val uri: Uri,
    private val shows: List<Pair<String, String>>,
) {
    /** Writes the file off the main thread; a failure is noted, not thrown. */
    suspend fun run() {
        withContext(Dispatchers.IO) {
            runCatching {
                context.contentResolver.openOutputStream(uri, "wt")?.use { it.write(Opml.export(shows).toByteArray()) }
            }.onFailure { Problems.note("OPML export", it) }
        }
    }
}
