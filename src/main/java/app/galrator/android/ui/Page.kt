/*
 * Ties a text split into pages to playback time. Book holds the text, the character range and
 * timing of each verse, each page's start offset and the timed lines. When it is built, it works
 * out every page's turn time at once. It first interpolates the time within the page's verse, then
 * corrects it by finding the page's first words among words in the nearby lines. pageAt then looks
 * up the page for a time by searching these turns.
 */
package app.galrator.android.ui

import androidx.compose.ui.text.AnnotatedString
import app.galrator.android.model.Line
import app.galrator.android.model.ScriptureRef
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

abstract class Page {
    /** A text split into pages, together with the time at which each page comes due.
     *  All ranges/offsets are absolute indices into [text]. */
    internal class Book(
        val text: AnnotatedString,
        /** Character ranges in [text], matched by index to [verses]. */
        val words: ArrayList<IntRange>,
        /** For each page, its starting offset in [text] comes first. */
        val pages: List<Pair<Int, *>>,
        val verses: List<ScriptureRef>,
        val lines: List<Line>,
    ) {
        /** The time at which each page comes due: its first word's share of its verse's
         *  timing, refined by finding its opening words among the timed lines. */
        val turns = List(pages.size) { turn ->
            val start = pages[turn].first
            // The page belongs to the first verse whose range ends at or after its start; a start
            // past every range falls back to the last verse.
            val part = words.indices.firstOrNull { start <= words[it].last } ?: words.lastIndex
            val ref = verses[part]
            var progress = ref.start
            // Only a page that starts inside its verse is interpolated; one starting at or before
            // the verse's first character keeps ref.start.
            if (!words[part].isEmpty() && start > words[part].first) {
                val first = words[part].first
                val span = max(1, words[part].last - first)
                // Example: a verse from 10.0 to 20.0 s over characters 100..199, with the page
                // starting at 150, gives span 99 and progress 10 + 10*50/99, about 15.05 s.
                progress = ref.start + (ref.end - ref.start) * (start - first) / span
                val next = text.text.substring(start, max(start, min(text.text.length, words[part].last + 1)))
                // Splits into lowercase runs of letters, digits and apostrophes; only the words
                // are kept, in order.
                val candidates = Regex("[\\p{L}\\p{N}'’]+").findAll(next)
                    .map { it.value.lowercase() to it.range.first }
                    .toList()
                    .map { it.first }

                // Words of the lines overlapping the verse, each with its estimated time.
                fun read(ref: ScriptureRef): List<Pair<String, Double>> {
                    val sps = ArrayList<Line>()
                    val low = ref.start - 1.0
                    val high = ref.end + 1.0
                    // A line counts when it overlaps the verse's time widened by one second on
                    // each side.
                    for (sp in lines) if (sp.end > low && sp.start < high) sps.add(sp)
                    return sps.flatMap { sp ->
                        val len = max(1, sp.text.length)
                        Regex("[\\p{L}\\p{N}'’]+").findAll(sp.text)
                            .map { it.value.lowercase() to it.range.first }
                            .toList()
                            .map { (word, offset) ->
                                word to sp.start + (sp.end - sp.start) * offset / len
                            }
                    }
                }
                if (candidates.isNotEmpty()) {
                    val transcript = read(ref)
                    val qual = ref.start - 1.0
                    val qual2 = ref.end + 1.0
                    val spoken = transcript.filter { it.second in qual..qual2 }
                    // The page's first three words are tried first, then two, then one, so a
                    // longer phrase match is preferred.
                    for (len in minOf(3, candidates.size) downTo 1) {
                        val opening = candidates.take(len)
                        // If spoken has fewer than len words, the range is empty and nothing
                        // matches.
                        val matches = (0..spoken.size - len).filter { start ->
                            opening.indices.all { spoken[start + it].first == opening[it] }
                        }.map { spoken[it].second }
                        // A single word is accepted only within 4 s of the estimate; longer
                        // phrases may match anywhere in the window. The match nearest the estimate
                        // wins.
                        val place = matches.filter { len > 1 || abs(it - progress) < 4.0 }
                            .minByOrNull { abs(it - progress) }
                        if (place != null) {
                            // The window reaches a second past the verse, so the match is clamped
                            // back into ref.start..ref.end.
                            progress = place.coerceIn(ref.start, ref.end)
                            break
                        }
                    }
                }
            }
            progress
        }

        /** The page showing at time [at]: the last whose turn has come, else the first. */
        fun pageAt(at: Double): Int = (turns.indices.lastOrNull { turns[it] <= at + 0.001 } ?: 0)
    }

    companion object {
        /** Matches a reference like "book chapter:verse". */
        val refPattern = Regex("^(.+?) (\\d+):(\\S+)$")
    }
}
