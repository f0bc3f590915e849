/*
 * Wraps one library, parsed feed and podcast so a single suspending call merges that feed into the
 * library.
 */
package app.galrator.android.model

import app.galrator.android.feeds.ParsedFeed

internal class LibrarySubscribeAdded(
    private val library: Library,
    private val feed: ParsedFeed,
    private val podcast: Podcast,
) {
    /** Merges the parsed feed into the library for the given podcast. */
    suspend operator fun invoke() = library.merge(feed, podcast)
}
