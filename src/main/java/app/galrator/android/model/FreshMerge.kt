/*
 * Applies a fetched ParsedFeed to one podcast and returns whatever lib.merge gives back.
 */
package app.galrator.android.model

import app.galrator.android.feeds.ParsedFeed

internal class FreshMerge(private val parsed: ParsedFeed, private val lib: Library, private val feed: Podcast) {
    suspend fun run(): Podcast? {
        val id = feed.id
        // Update the stored podcast from the fetched feed, then merge the feed in.
        lib.edit { d ->
            d.copy(podcasts = d.podcasts.map { p -> if (p.id == id) p.copy(title = parsed.title) else p })
        }
        return lib.merge(parsed, feed)
    }
}
