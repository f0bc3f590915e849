/*
 * Serializable chapter marker: start time, title, and source defaulting to "ai".
 */
package app.galrator.android.model

import kotlinx.serialization.Serializable

@Serializable
data class Chapter(
    val start: Double,
    val title: String,
    val source: String = "ai",
)
