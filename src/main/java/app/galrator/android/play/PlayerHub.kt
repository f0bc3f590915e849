/*
 * Holds the player's UI snapshot as immutable data classes, with positions and durations in
 * seconds and sleep times in milliseconds. Changes are made by copying Ui, and its helpers derive
 * the remaining sleep time and chapter bounds from its fields.
 */
package app.galrator.android.play

import app.galrator.android.model.Chapter

data class Loaded(val episodeId: String?, val playing: Boolean)

data class Ui(
    val episodeId: String? = null,
    val playing: Boolean = false,
    val position: Double = 0.0,
    val duration: Double = 0.0,
    val chapters: List<Chapter> = emptyList(),
    val skips: List<Skippable> = emptyList(),
    val speed: Float = 1f,
    val lastSkip: String? = null,
    val lastSkipId: String? = null,
    val sleepAt: Long? = null,
    val sleepEndOfEpisode: Boolean = false,
    val sleepChapterEnd: Double? = null,
    val sleepPausedLeft: Long? = null,
) {
    fun sleepLeftMs(now: Long = System.currentTimeMillis()): Long? {
        // A paused remainder takes precedence over the deadline; otherwise the time left is
        // clamped at 0, and null means no timer is set.
        return sleepPausedLeft ?: sleepAt?.let { maxOf(0L, it - now) }
    }

    fun chapterRange(i: Int): Pair<Double, Double> {
        val start = chapters[i].start
        // The last chapter ends at duration: chapters starting at 0 and 120 with duration 300 give
        // chapterRange(1) = 120 to 300.
        val end = chapters.getOrNull(i + 1)?.start ?: duration
        return start to end
    }

    /** Index of the last chapter starting at or before the position, allowing half a second of slack. */
    val chapterIndex: Int? get() =
        chapters.indexOfLast { it.start <= position + 0.5 }.takeIf { it >= 0 }
}
