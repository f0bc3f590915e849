/*
 * Turns a small markdown text into a flat list of blocks (headings, paragraph chunks, bullet
 * chunks and notes) whose text is ready to be spoken. parse reads the text line by line and
 * collects plain or bullet lines in a buffer. It empties that buffer on blank lines, structural
 * lines or a change of kind. Each flush joins the buffered lines and collapses whitespace, then
 * hands long text to pieces, which cuts it at sentence and then clause boundaries into chunks of
 * about 240 characters. The first and last flags on Para and Bullet mark where the chunks of one
 * source paragraph begin and end.
 */
package app.galrator.android.ui

import kotlin.jvm.internal.Ref

/** Tiny markdown → paragraphs */
abstract class Doc {
    sealed class Block {
        data class Heading(val text: String) : Block()
        /**
         * first and last are both true when a paragraph needed no split. lead is set only by
         * parseParas, for text that followed a bold label.
         */
        data class Para(val text: String, val first: Boolean, val last: Boolean, val lead: Boolean = false) : Block()
        data class Bullet(val first: Boolean, val last: Boolean, val text: String) : Block() {
            override fun toString() = "Bullet(text=$text, first=$first, last=$last)"
        }
        data class Note(val text: String) : Block()
    }

    companion object {
        /**
         * Matches a slash only when a letter or digit sits on both sides, as in "a/b".
         */
        val webPath = Regex("(?<=[A-Za-z0-9])/(?=[A-Za-z0-9])")

        /**
         * Each run of asterisks becomes one space, backticks vanish, and slashes and ampersands
         * become spaces; then whitespace runs collapse and the ends are trimmed, so "**Go** a/b &
         * c" becomes "Go a b c".
         */
        fun spoken(s: String) = s
            .replace("\\*+".toRegex(), " ")
            .replace("`", "")
            .replace(webPath, " ")
            .replace('/', ' ')
            .replace('&', ' ')
            .replace(spaces, " ")
            .trim()

        val spaces = "\\s+".toRegex()

        /** Text wrapped in single asterisks, which [parse] and [flush] take as a note. */
        private fun isNote(s: String) = s.length > 2 && s.startsWith("*") && !s.startsWith("**") && s.endsWith("*")

        /**
         * Text of at most 320 characters, or any text containing "**", comes back whole as the
         * only piece; longer text is split into sentences and then packed greedily.
         */
        internal fun pieces(text: String): List<String> {
            val unbreakable = 320
            if (text.length <= unbreakable || text.contains("**")) {
                return listOf(text)
            }
            var start = 0
            val sentences = ArrayList<String>()
            // The loop stops one index short at each end, so text[i - 1] always exists. A cut
            // needs at least 12 characters since the last one, so a short fragment such as "No. "
            // stays joined to what follows.
            for (i in 1 until text.length - 1) {
                if (text[i] != ' ') {
                    continue
                }
                val prev = text[i - 1]
                val ended = when {
                    prev == '.' || prev == '?' || prev == '!' -> true
                    prev == ')' || prev == '"' || prev == '”' -> i >= 2 && text[i - 2] == '.'
                    else -> false
                }
                if (ended && i - start >= 12) {
                    sentences += text.substring(start, i)
                    start = i + 1
                }
            }
            // The remainder is always added, so the sentence list is never empty.
            sentences += text.substring(start)

            val budget = 240
            val packed = ArrayList<String>()
            val cur = StringBuilder()
            fun flush() {
                if (cur.isNotEmpty()) {
                    packed += cur.toString()
                    cur.setLength(0)
                }
            }
            // Searches target ±80 for a space right after one of chars, clamped so each side keeps
            // about 20 characters. The search returns the hit closest to target; on a tie the
            // earlier hit wins because the test is strict. It returns -1 when nothing qualifies.
            fun clausesNearest(cursor: Int, target: Int, sentence: String, chars: String): Int {
                var best = -1
                var i = maxOf(cursor + 20, target - 80)
                val last = minOf(sentence.length - 20, target + 80)
                while (i <= last) {
                    if (i in 1 until sentence.length && sentence[i] == ' ' && chars.contains(sentence[i - 1]) &&
                        (best < 0 || kotlin.math.abs(i - target) < kotlin.math.abs(best - target))
                    ) {
                        best = i
                    }
                    i++
                }
                return best
            }
            for (s in sentences) {
                if (s.length > unbreakable) {
                    // One sentence still too long: split on clause
                    // boundaries, dropping the space at each cut.
                    flush()
                    // Ceiling division: a 500-character sentence gets (500 + 239) / 240 = 3 parts,
                    // so 2 cuts.
                    val parts = (s.length + budget - 1) / budget
                    val bits = ArrayList<String>()
                    var cursor = 0
                    for (i in 1 until parts) {
                        // Each cut aims at an even share of what is left: for 500 characters the
                        // first aim is 500 / 3 = 166; after a cut at 170 the next is 171 + 329 / 2
                        // = 335.
                        val aim = cursor + (s.length - cursor) / (parts - i + 1)
                        // Nearest spot backward or forward.
                        var h = clausesNearest(cursor, aim, s, ";:")
                        if (h < 0) {
                            h = clausesNearest(cursor, aim, s, ",")
                        }
                        if (h < 0) {
                            h = s.lastIndexOf(' ', aim)
                            // With no usable space between cursor and aim, this cut is skipped and
                            // the next bit simply grows longer.
                            if (h <= cursor) {
                                continue
                            }
                        }
                        bits += s.substring(cursor, h)
                        cursor = h + 1
                    }
                    bits += s.substring(cursor)
                    packed += bits
                    continue
                }
                // Sentences share a chunk with one space between them while the total stays within
                // 240. A sentence of 241 to 320 characters therefore ends up alone in its own
                // chunk.
                if (cur.isNotEmpty() && cur.length + 1 + s.length > budget) {
                    flush()
                }
                if (cur.isNotEmpty()) {
                    cur.append(' ')
                }
                cur.append(s)
            }
            flush()
            return packed
        }

        /**
         * Empties [buffer] into [out]: one Note, Para chunks, or Bullet chunks while [bullets] is
         * set (the flush of [parse], shared with the document screen's own parse).
         */
        internal fun flush(buffer: ArrayList<String>, bullets: Ref.BooleanRef, out: ArrayList<Block>) {
            if (buffer.isEmpty()) {
                return
            }
            // Each buffered line is trimmed, and the lines are joined with single spaces.
            val text = spaces.replace(
                buffer.joinToString(" ") { it.trim() }, " ",
            ).trim()
            buffer.clear()
            val wasBullets = bullets.element
            bullets.element = false
            if (text.isEmpty()) {
                return
            }
            if (wasBullets) {
                val parts = pieces(text)
                for (i in parts.indices) {
                    out += Block.Bullet(i == 0, i == parts.size - 1, parts[i])
                }
                return
            }
            if (isNote(text)) {
                out += Block.Note(text.trim('*').trim())
                return
            }
            val parts = pieces(text)
            for (i in parts.indices) {
                out += Block.Para(parts[i], i == 0, i == parts.size - 1)
            }
        }

        fun parse(md: String): List<Block> {
            val out = ArrayList<Block>()

            // True while the buffer holds bullet lines; every flush resets it.
            val bullets = Ref.BooleanRef()
            val buffer = ArrayList<String>()
            fun flush() = Companion.flush(buffer, bullets, out)
            // Lines are trimmed, which also drops a trailing carriage return.
            for (raw in md.split("\n")) {
                val line = raw.trim()
                when {
                    line.isEmpty() -> flush()
                    // Table rows become one note of their cells.
                    line.startsWith("|") -> {
                        flush()
                        // "| Plan | Price |" gives the note "Plan · Price". In a separator row
                        // such as "|---|:--:|", every cell matches tableRule, so that row adds
                        // nothing.
                        val cell = line.split("|")
                            .map { it.trim().trim('*').trim() }
                            .filter { it.isNotEmpty() && !it.matches(tableRule) }
                        if (cell.isNotEmpty()) {
                            out += Block.Note(cell.joinToString(" · "))
                        }
                    }
                    // Only "# " and "## " make headings; "### x" falls through to plain text with
                    // its hashes kept.
                    line.startsWith("# ") -> {
                        flush(); out += Block.Heading(spoken(line.removePrefix("# ").trim()))
                    }
                    line.startsWith("## ") -> {
                        flush(); out += Block.Heading(spoken(line.removePrefix("## ").trim()))
                    }
                    // A whole line in bold, such as "**Pricing**", becomes a heading. The length
                    // check rejects "****".
                    line.startsWith("**") && line.endsWith("**") && line.length > 4 -> {
                        flush(); out += Block.Heading(spoken(line.trim('*').trim()))
                    }
                    line.startsWith("- ") || line.startsWith("* ") -> {
                        // Starting a list flushes pending paragraph text so it is not merged with
                        // the bullet text.
                        if (!bullets.element) {
                            flush()
                            bullets.element = true
                        }
                        buffer += spoken(line.drop(2).trim())
                    }
                    // A line in single asterisks, such as "*Prices may change*", is a note.
                    isNote(line) -> {
                        flush(); out += Block.Note(spoken(line))
                    }
                    // Only the fence lines themselves are dropped; lines between fences are parsed
                    // as ordinary text.
                    line.startsWith("```") -> { /* skip fences */
                    }
                    else -> {
                        // A plain line after bullets ends the list before the line is buffered.
                        if (bullets.element) {
                            flush()
                        }
                        // Leading bold label ("**Named organizations:**")
                        // starts a new item.
                        if (line.startsWith("**")) {
                            val close = line.indexOf("**", 2)
                            // Needs text after the closing "**": "**Named groups:** three of them"
                            // gives the label "Named groups" (spaces and colons trimmed) and the
                            // body "three of them".
                            if (close > 2 && line.substring(close + 2).trimStart().isNotEmpty()) {
                                flush()
                                val label = spoken(line.substring(2, close).trim(' ', ':'))
                                val body = spoken(line.substring(close + 2).trim())
                                // The label goes into the first of the
                                // paragraphs pieces() packed.
                                parseParas(out, body, lead = true, label = label)
                                // Skipping the buffer keeps each labelled line as its own group of
                                // paragraphs.
                                continue
                            }
                        }
                        buffer += spoken(line)
                    }
                }
            }
            flush()
            return out
        }

        /**
         * Matches one separator cell such as "---", ":--" or "--:".
         */
        val tableRule = ":?-+:?".toRegex()
        internal fun parseParas(out: ArrayList<Block>, text: String, lead: Boolean = false, label: String? = null) {
            val parts = pieces(text)
            for (i in parts.indices) {
                // The label is wrapped back in bold with a colon, only before the first chunk;
                // every chunk carries lead.
                val body = if (i == 0 && label != null) "**$label:** ${parts[i]}" else parts[i]
                out += Block.Para(body, i == 0, i == parts.size - 1, lead)
            }
        }
    }
}
