/*
 * Holds one podcast episode's feed metadata, plus its listening, download and clean-listening
 * queue state, as an immutable serializable record. Getters derive remaining time and progress
 * flags from the stored fields, and the companion builds a deterministic id from the podcast id
 * and feed guid.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable
import java.security.MessageDigest

/**
 * Fields with defaults may be absent from serialized input and take those defaults when decoded.
 */
@Serializable
data class Episode(
    val id: String,           // stable id, see makeId
    val podcastId: String,
    val guid: String,
    val title: String,
    val pubDate: Long,
    val audioUrl: String,
    val duration: Double? = null,
    val summary: String = "",
    val artworkUrl: String? = null,
    val chaptersUrl: String? = null,
    val transcripts: List<TranscriptLink> = emptyList(),
    // Listening state
    val position: Double = 0.0,
    val played: Boolean = false,
    val playedAt: Long? = null,
    val heardChapters: List<Double> = emptyList(),
    val lastPlayedAt: Long? = null,
    // Queueing for clean listening
    val editRequested: Boolean = false,
    val requestedAt: Long? = null,
    val dismissed: Boolean = false,
    // Local file (present when downloaded)
    val localFile: String? = null,
    // Per-episode clean-listening pipeline state
    val state: EditState = EditState(),
    val editAttempts: Int = 0,
    val retryAt: Long? = null,
    // User's clean-listening preference for this episode; null when not set.
    val cleanListening: Boolean? = null,
    val plain: Boolean = false,
    val explicit: Boolean = false,
    /** Ids of the snips taken from this episode. */
    val snips: List<String> = emptyList(),
    /** When the edit was made; null before. */
    val processedAt: Long? = null,
    /** Notes the edit left for debugging; null when there are none. */
    val editDebug: String? = null,
    /** Where playback is to start, in seconds; null to start at [position]. */
    val playAt: Double? = null,
) {
    /**
     * Null when duration is unknown; clamped so duration 100 with position 120 gives 0.0, not -20.
     */
    val remaining: Double? get() = duration?.let { (it - position).coerceAtLeast(0.0) }
    val isDownloaded: Boolean get() = localFile != null
    /**
     * A position of exactly 5 does not count; it must exceed 5.
     */
    val isInProgress: Boolean get() = !played && position > 5

    companion object {
        // Stable id: first 8 bytes of sha256(podcastId + U+001F + guid), hex-encoded.
        fun makeId(podcastId: String, guid: String): String {
            // The U+001F separator keeps ("ab","c") and ("a","bc") from hashing the same input.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("$podcastId\u001F$guid".toByteArray())
            // Eight bytes give 16 lowercase hex characters; %02x writes negative bytes as two
            // unsigned digits.
            return digest.take(8).joinToString("") { "%02x".format(it) }
        }
    }
}
