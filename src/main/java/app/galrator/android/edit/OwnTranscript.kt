/*
 * Reads a saved file's audio length with MediaExtractor and uses it to accept or reject a
 * publisher transcript. The extractor is always released, and any failure to read it counts as
 * zero seconds, which ends the lookup with null.
 */
package app.galrator.android.edit

import android.media.MediaExtractor
import android.media.MediaFormat

import app.galrator.android.feeds.PublishedTranscript
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.Published

import java.io.File

/**
 * The publisher's transcript for the saved file: the one already saved for the episode, or else
 * one fetched from the episode's transcript links, used only if it fits the file's audio duration.
 * A transcript not yet saved is paired with the chapters and gets its speakers filled in.
 * Null when the duration can't be read or no fitting transcript is found.
 */
fun ownTranscript(
    file: File,
    lib: Library,
    episode: Episode,
    chapters: List<Chapter>,
): Published? {
    // KEY_DURATION is in microseconds, so 3,600,000,000 becomes 3600.0 seconds; a file with no
    // audio track gives 0.0.
    val seconds = runCatching {
        MediaExtractor().run {
            try {
                setDataSource(file.path)
                (0 until trackCount).map(::getTrackFormat)
                    .firstOrNull { p -> p.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                    ?.let { it.getLong(MediaFormat.KEY_DURATION) / 1e6 } ?: 0.0
            } finally { release() }
        }
    }.getOrDefault(0.0)
    if (seconds <= 0) return null
    val saved = lib.published(episode.id)
    // An empty saved transcript counts as absent, so a fetch from the links is tried instead.
    val raw = saved?.transcript?.takeIf { it.isNotEmpty() }
        ?: PublishedTranscript.fetch(episode.transcripts) ?: return null
    if (!PublishedTranscript.fits(raw, seconds)) return null
    // A non-empty saved transcript is returned as it is. Otherwise non-empty saved chapters take
    // precedence over the chapters argument.
    return if (saved != null && saved.transcript.isNotEmpty()) saved else PublishedTranscript.withSpeakers(
        Published(saved?.chapters?.takeIf { it.isNotEmpty() } ?: chapters, raw, emptyList(), emptyList()))
}
