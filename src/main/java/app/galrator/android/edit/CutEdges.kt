/*
 * Adjusts edit boundaries and transcript lines to speech timing. align passes each cut's start and
 * end through edge, which snaps a time to a nearby line start and keeps part of the silence before
 * it. It then forces every cut to last at least one second. sentences works on its own: it splits
 * transcript lines at sentence-ending words using per-word timings. It keeps the line as it was
 * whenever its words and timings don't pair up one to one.
 */
package app.galrator.android.edit

import app.galrator.android.model.Line
import app.galrator.android.model.Segment
import app.galrator.android.model.TimedWord
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object CutEdges {
    fun align(
        cuts: ArrayList<Segment>,
        lines: List<Line>
    ): ArrayList<Segment> {
        return cuts.map { cut ->
            val s = edge(cut.start, lines, isStart = true)
            // The end is computed after the start and clamped so a cut is never shorter than one
            // second, even if both edges snap to the same line.
            val e = max(s + 1.0, edge(cut.end, lines, isStart = false))
            cut.copy(start = s, end = e)
        } as ArrayList<Segment>
    }

    /** Snaps [t] to the start of a nearby line, leaving a little of the gap before it. */
    fun edge(t: Double, lines: List<Line>, isStart: Boolean): Double {
        // A line starting from 0.05 s before to 1 s after t wins; otherwise the nearest start
        // within 1.5 s; otherwise t is returned unchanged.
        val index = lines.indexOfFirst { it.start >= t - 0.05 && it.start < t + 1.0 }.takeIf { it >= 0 }
            ?: lines.indices.minByOrNull { abs(lines[it].start - t) }
                ?.takeIf { abs(lines[it].start - t) <= 1.5 }
            ?: return t
        val keepBreath = 0.25
        var start = lines[index].start
        if (index == 0) {
            // Near the very beginning a start cut goes all the way to zero.
            return if (isStart && start < 2.0) 0.0
            else max(0.0, start - keepBreath)
        }
        val end = lines[index - 1].end
        val gap = start - end
        // A gap of 0.02 s or less, or an overlap, leaves the line start as is.
        if (!(gap <= 0.02)) {
            // Example: previous line ends at 9.5, this starts at 10.3, gap 0.8. A start cut moves
            // to 9.5 + 0.25 = 9.75; an end cut moves to 10.3 - 0.25 = 10.05.
            if (isStart && gap > 3.0) start -= keepBreath
            else if (isStart) start = end + min(gap / 2, keepBreath)
            else start -= min(gap / 2, keepBreath)
        }
        return start
    }

    /** A word that ends a sentence, allowing closing quotes and brackets. */
    val sentenceEnd = Regex("""[.?!]["'”’)\]]*$""")
    val space = Regex("\\s+")

    /// Splits lines into sentences using word timings, when every word of a line has a timing.
    fun sentences(
        lines: List<Line>,
        wordTimings: List<TimedWord>?
    ): List<Line> {
        if (wordTimings.isNullOrEmpty()) return lines

        val words: List<TimedWord> = wordTimings.sortedBy { it.start }
        // Both lists are sorted so one forward pass can hand each timing to at most one line.
        val sortedLines = lines.sortedBy { it.start }
        val expanded = ArrayList<Line>()

        var windowIndex = 0
        sortedLines.forEachIndexed { index, sourceLine ->
            val text = sourceLine.text.trim()
            // A line's window runs to 0.25 s past its end, but never past the next line's start.
            val windowEnd: Double = (sortedLines.getOrNull(index + 1)?.start
                ?: Double.MAX_VALUE).let { minOf(sourceLine.end + 0.25, it) }

            // Timings starting more than 0.25 s before this line are skipped for good.
            while (windowIndex < words.size && words[windowIndex].start < sourceLine.start - 0.25) windowIndex++

            val sourceWords = space.split(text)
            var timingEnd = windowIndex
            while (timingEnd < words.size && words[timingEnd].start < windowEnd) timingEnd++

            val timings = words.subList(windowIndex, timingEnd)
            // Timings in this window are consumed even if the line is kept whole.
            windowIndex = timingEnd

            // Lines of one word, an empty text, or a word count that differs from the timing count
            // are kept as they are.
            val timingSafely = sourceWords.size >= 2 && timings.size == sourceWords.size
            if (!timingSafely) expanded.add(sourceLine)
            else {
                var grouped = 0

                sourceWords.indices.forEach { wordIndex ->
                    val ends = wordIndex == sourceWords.lastIndex
                        || sentenceEnd.containsMatchIn(sourceWords[wordIndex])

                    if (!ends) return@forEach

                    val end = wordIndex + 1
                    // Example: "Hi there. How are you?" with five timings gives "Hi there." from
                    // timing 0 start to timing 1 end, then "How are you?"; the end is at least
                    // 0.01 s past the start.
                    expanded.add(Line(
                        start = timings[grouped].start,
                        end = max(timings[wordIndex].end, timings[grouped].start + 0.01),
                        text = sourceWords.subList(grouped, end).joinToString(" ")
                    ))
                    grouped = end
                }
            }
        }

        return expanded
    }
}
