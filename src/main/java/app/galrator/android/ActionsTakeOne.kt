/*
 * Finishes picking a single item from a feed: the read runs elsewhere as a Deferred, and this
 * awaits it, then adds and acts on the item.
 */
package app.galrator.android

import app.galrator.android.edit.SnipWriter
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.feeds.ParsedItem
import app.galrator.android.model.Problems
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R
import kotlinx.coroutines.Deferred

/** This-one: waits for the feed read, adds the item as an episode, then either opens
 *  it ([get] false) or requests its edit and says what happens next, depending on the
 *  current mode. Failures to load the feed or add the episode are reported. */
suspend fun takeOne(read: Deferred<Result<ParsedFeed>>, get: Boolean, open: (Screen.Episode) -> Unit, feedUrl: String, item: ParsedItem) {
    // A failed read becomes null through getOrNull, so it takes the same path as a missing feed.
    val feed = read.await().getOrNull()
    if (feed == null) { Feedback.show(Words.of(R.string.app_couldnt_load_feed)); return }
    // Exceptions from addOne are noted under a fixed label and turned into null instead of
    // propagating.
    val p = runCatching { lib.addOne(feedUrl, feed, item) }.onFailure { Problems.note("One episode", it) }.getOrNull()
    if (p == null) { Feedback.show(Words.of(R.string.app_couldnt_get_episode)); return }
    if (!get) { open(Screen.Episode(p.id)); return }       // just open it, no note
    Actions.requestEdit(p, true)
    // chapters, transcript and asIs get their own notes; any other mode falls back to the editing
    // note.
    Feedback.show(when (SnipWriter.modeNow(p)) {
        "chapters" -> Words.of(R.string.app_one_adding_chapters)
        "transcript", "asIs" -> Words.of(R.string.app_one_downloading)
        else -> Words.of(R.string.app_one_editing)
    })
}
