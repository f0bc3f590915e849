/*
 * Serializable record of a quoted passage from one episode, with its time range, titles and
 * summary.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Unless passed in, id gets a fresh random UUID and createdAt the current epoch milliseconds at
 * construction.
 */
@Serializable
data class Snip(
    val id: String = UUID.randomUUID().toString(),
    val episodeId: String,
    val showTitle: String,
    val episodeTitle: String,
    val start: Double,
    val end: Double,
    val quote: String,
    val title: String,
    val summary: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val sent: List<String> = emptyList(),
    /** The listener's own note on the snip. */
    val note: String = "",
    /** When the episode aired, epoch milliseconds; 0 when unknown. */
    val episodeAired: Long = 0L,
)
