package app.galrator.android.model

import kotlinx.serialization.Serializable

/**
 * Published content: chapters, transcript lines, speakers and turns.
 * Any list missing from the input defaults to empty.
 */
@Serializable
data class Published(
    val chapters: List<Chapter> = emptyList(),
    val transcript: List<Line> = emptyList(),
    val speakers: List<Speaker> = emptyList(),
    val turns: List<Turn> = emptyList(),
)
