/*
 * Serializable value pairing a word's text with its start and end times.
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable

@Serializable
data class TimedWord(
    val text: String,
    val start: Double,
    val end: Double,
)
