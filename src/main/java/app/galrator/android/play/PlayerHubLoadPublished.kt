/*
 * Gathers an episode's published chapters and transcript off the main thread, drops the transcript
 * if it does not fit the known duration, saves the result and then recomputes skips. The
 * loadingPublished marker is cleared only after the IO work returns, and refreshSkips runs last so
 * it reads the saved data.
 */
package app.galrator.android.play

import app.galrator.android.feeds.Http
import app.galrator.android.feeds.ID3Chapters
import app.galrator.android.feeds.PublishedChapters
import app.galrator.android.feeds.PublishedTranscript
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.Published

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerHub.loadPublished(episode: Episode, library: Library) {
    val published = withContext(Dispatchers.IO) {
        // Chapters come from the first source that gives a result: the chapters URL, where an
        // empty or failed fetch falls through, then ID3 tags in a local file, then the remote
        // audio stream.
        val chapters = episode.chaptersUrl?.let {
            runCatching { PublishedChapters.fetch(it) }.getOrNull()
                ?.takeIf(List<Chapter>::isNotEmpty)
        } ?: library.localFile(episode)?.let(ID3Chapters::read) ?: runCatching {
            Http.open(15000, episode.audioUrl).let { conn ->
                try {
                    // Passes a cap of 8 * 1024 * 1024 = 8,388,608 bytes; any failure opening or
                    // reading the stream gives an empty list.
                    conn.inputStream.buffered().use { ID3Chapters.tag(it, limitBytes = 8 * 1024 * 1024) }
                } finally {
                    conn.disconnect()
                }
            }
        }.getOrDefault(emptyList())
        val transcript = if (episode.transcripts.isNotEmpty()) {
            PublishedTranscript.fetch(episode.transcripts) ?: emptyList()
        } else {
            emptyList()
        }
        PublishedTranscript.withSpeakers(Published(chapters, transcript, emptyList(), emptyList()))
    }
    loadingPublished.remove(episode.id)
    // Uses the player's duration only when this episode is loaded, for example 1,800,000 ms
    // becomes 1800.0 seconds; otherwise it uses the stored duration, and 0.0 skips the transcript
    // check.
    val duration = (
        if (ui.value.episodeId == episode.id && player.duration > 0) {
            player.duration / 1000.0
        } else {
            0.0
        }
    ).takeIf { it > 0 } ?: episode.duration ?: 0.0
    val guarded = if (
        duration > 0 && !PublishedTranscript.fits(published.transcript, duration)
    ) {
        published.copy(transcript = emptyList())
    } else {
        published
    }
    library.savePublished(episode.id, guarded)
    refreshSkips(episode.id)
}
