package app.galrator.android.model

import kotlinx.serialization.Serializable

/** The full per-episode analysis result. */
@Serializable
data class Analysis(
    val episodeId: String,
    val fileName: String,
    val duration: Double = 0.0,
    val silences: List<Span> = emptyList(),
    val showChapters: List<Chapter> = emptyList(),
    val aiChapters: List<Chapter> = emptyList(),
    val segments: List<Segment> = emptyList(),
    val transcript: List<Line> = emptyList(),
    val summary: String = "",
    val provider: String = "",
    val disabledChapterStarts: List<Double> = emptyList(),
    val scripture: List<ScriptureRef> = emptyList(),
    val scriptureVersion: Int = 0,
    val explicitTimes: List<Span>? = null,
    val wordTimings: List<TimedWord>? = null,
    val profanityTimingVersion: Int = 0,
    val vainTimes: List<Span>? = null,
    val sexual: List<Flagged> = emptyList(),
    val contentChecked: Boolean = false,
    val speakers: List<Speaker> = emptyList(),
    val turns: List<Turn> = emptyList(),
    val speakersChecked: Boolean = false,
) {
    /** Picks which chapters an episode applies for the given mode. */
    fun chapters(mode: String): List<Chapter> = when (mode) {
        "never" -> showChapters
        "always" -> if (aiChapters.isEmpty()) showChapters else aiChapters
        else -> if (showChapters.isEmpty()) aiChapters else showChapters
    }
}
