/*
 * Reads a user-picked document as text on the IO dispatcher, passes it through parse and hands the
 * result to Actions.importOpml; a failed read and a failed parse both show the same not-OPML
 * message.
 */
package app.galrator.android.ui

import android.content.Context
import android.net.Uri

import app.galrator.android.Actions
import app.galrator.android.Words
import app.galrator.android.feeds.Opml.parse
import app.kompakt.podcasts.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Read an OPML file the user picked, via ContentResolver rather than by path, and import its feeds. */
internal suspend fun importOpmlFile(context: Context, uri: Uri) {
    val read = withContext(Dispatchers.IO) {
        // A thrown error and a null stream from openInputStream both leave read null, which ends
        // the import early.
        runCatching { context.contentResolver.openInputStream(uri)?.use { it.bufferedReader().readText() } }.getOrNull()
    } ?: run {
        Feedback.show(
            Words.resources?.getString(R.string.settings_add_not_opml)
                ?: Words.English.format(arrayOf(), Words.English.strings[Words.English.names[R.string.settings_add_not_opml]] ?: "")
        )
        return
    }
    // A parse that throws becomes null, so nothing is imported.
    val urls = runCatching { parse(read) }.getOrNull()
    if (urls != null) {
        Actions.importOpml(urls)
    } else {
        Feedback.show(
            Words.resources?.getString(R.string.settings_add_not_opml)
                ?: Words.English.format(arrayOf(), Words.English.strings[Words.English.names[R.string.settings_add_not_opml]] ?: "")
        )
    }
}
