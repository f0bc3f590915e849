/*
 * Subscribes to a podcast URL, optionally reusing a feed read that was already started, and turns
 * the outcome into one user message. Any exception from reading or subscribing is noted and
 * becomes the failure text, not a throw.
 */
package app.galrator.android

import app.galrator.android.edit.SnipWriter
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.model.Podcast
import app.galrator.android.model.Problems
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R
import kotlinx.coroutines.Deferred

/** Resolves [read] when there is one, subscribes, and reports how it went. */
suspend fun followCoroutine(url: String, read: Deferred<Result<ParsedFeed>>?): Pair<Podcast?, String> {
    // This progress text is shown for 30 and is later replaced by the result message.
    Feedback.show(Words.of(R.string.app_adding), seconds = 30)
    val subscribed = runCatching {
        val lib = GalratorApp.lib
        // A missing, failed or null read all give a null feed.
        val feed = read?.await()?.getOrNull()
        lib.subscribe(url, viaSearch = true, feed = feed)
    }.onFailure { Problems.note("Subscribe", it) }
    val message = subscribed.fold(
        {
            val mode = SnipWriter.rulesNow(it.rules, it.language).mode
            // Modes other than the three named ones fall back to the editing text.
            val noun = when (mode) {
                "chapters" -> R.string.app_following_adding_chapters
                "asIs" -> R.string.app_following_downloading
                "transcript" -> R.string.app_following_transcribing
                else -> R.string.app_following_editing
            }
            Words.of(noun, it.title)
        },
        { Words.of(R.string.app_couldnt_subscribe, it.message ?: it.javaClass.simpleName) },
    )
    Feedback.show(message)
    // On failure the podcast is null, but the message is still returned.
    return subscribed.getOrNull() to message
}
