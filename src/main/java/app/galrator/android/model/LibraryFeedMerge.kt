/*
 * Merges one parsed feed into library data for a followed podcast, as a LibraryData transform.
 * Each item with audio maps to an episode id built from the podcast id and guid; known episodes
 * get their metadata refreshed, and new ones are added unless older than minDate. Summaries go
 * into the shared summaries map as a side effect, even when the data comes back unchanged. When
 * nothing differs, the original data object is returned.
 */
package app.galrator.android.model

import app.galrator.android.Words
import app.galrator.android.feeds.ParsedFeed
import app.kompakt.podcasts.R

internal class LibraryFeedMerge(
    private val feed: ParsedFeed,
    private val podcast: Podcast,
    private val summaries: LinkedHashMap<String, String?>,
    private val minDate: Long,
) : (LibraryData) -> LibraryData { override fun invoke(data: LibraryData): LibraryData {
        // An unfollowed or absent podcast returns the input untouched, and no summaries are
        // written.
        if (data.podcasts.none { it.id == podcast.id && it.followed })
            return data
        var changed = false
        val episodes = data.episodes.toMutableMap()
        feed.items.forEach feedItem@ { item ->
                            val audio = item.audioUrl ?: return@feedItem
                            val guid = item.guid.ifBlank { audio }
                            val epId = Episode.makeId(podcast.id, guid)
                            val existing = episodes[epId]
                            // Written before the existing check, so both new and known episodes
                            // record their summary, null included.
                            summaries[epId] = item.summary
                            if (existing != null) {
                                // Update metadata on re-poll. A known duration is kept;
                                // every other field rides over from `existing` untouched.
                                val refreshed = existing.copy(
                                    title = item.title,
                                    duration = existing.duration ?: item.duration,
                                    chaptersUrl = item.chaptersUrl,
                                    transcripts = item.transcripts.toList(),
                                    explicit = feed.explicitOf(item))
                                // Data class equality means a re-poll with identical fields leaves
                                // changed false.
                                if (refreshed != existing) {
                                    episodes[epId] = refreshed
                                    changed = true
                                }
                                return@feedItem
                            }
                            // Backlog: episodes older than the cutoff are not stored.
                    val pubDate = item.pubDate
                    // A missing pubDate counts as newest, so undated items always pass the cutoff
                    // and are stamped with the current time.
                    if ((pubDate ?: Long.MAX_VALUE) < minDate)
                                return@feedItem
                            episodes[epId] = Episode(
                                id = epId,
                                title = item.title.ifBlank {
                                    // With no resources loaded, the untitled title comes from the
                                    // built-in English table.
                                    val resources = Words.resources
                                    if (resources == null)
                                        Words.English.format(emptyArray<Any>(), Words.English.strings[Words.English.names[R.string.work_untitled]] ?: "")
                                    else
                                        resources.getString(R.string.work_untitled)
                                },
                                guid = guid,
                                podcastId = podcast.id,
                                explicit = feed.explicitOf(item),
                                audioUrl = audio,
                                duration = item.duration,
                                artworkUrl = item.artworkUrl,
                                chaptersUrl = item.chaptersUrl,
                                pubDate = pubDate ?: System.currentTimeMillis(),
                                transcripts = item.transcripts.toList())
                            changed = true
                        }
        if (!changed)
            return data
        return data.copy(episodes = episodes)
    } }
