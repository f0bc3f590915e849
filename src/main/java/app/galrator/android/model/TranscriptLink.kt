/*
 * Serializable record pairing a transcript URL string with a type string.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable

@Serializable
data class TranscriptLink(
    val url: String,
    val type: String,
)
