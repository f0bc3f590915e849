/*
 * Imports the shows of the OPML file the user picked on the Add screen or in the feed settings.
 */
package app.galrator.android.ui

import android.content.Context
import android.net.Uri

/** Reads the OPML document at [uri] and follows every show it lists. */
class AddOpmlImport(private val context: Context, private val uri: Uri) {
    /** Runs the import; the messages it shows tell how it went. */
    suspend fun run() = importOpmlFile(context, uri)
}
