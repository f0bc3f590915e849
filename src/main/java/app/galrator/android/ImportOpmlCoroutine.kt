/*
 * Subscribes to every URL in order, showing one-based progress and then a count of the successes.
 */
package app.galrator.android

import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R

/** Subscribes to each feed in turn; a failing feed does not stop the rest, and the count says how many were added. */
suspend fun importOpmlCoroutine(feeds: List<Pair<*, String>>) {
    var added = 0
    feeds.forEachIndexed { where, (_, url) ->
        Feedback.show(Words.of(R.string.app_importing, Words.number(where + 1), Words.number(feeds.size)), seconds = 60)
        // A failure is swallowed and not noted. For example, with three feeds and one failing, the
        // final text reads 2 of 3.
        if (runCatching { GalratorApp.lib.subscribe(url, viaSearch = false, feed = null) }.isSuccess) added++
    }
    Feedback.show(Words.many(R.plurals.app_imported, feeds.size, Words.number(added), Words.number(feeds.size)))
}
