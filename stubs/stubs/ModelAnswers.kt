/*
 * Stand-in for the language model behind the Gemini and OpenAI stand-ins, not app code: it reads
 * the app's prompts (the episode edit, the speakers, a snip's title, a snip's range) and writes the
 * JSON answer from their content as a model would. Sponsor reads, plugs, housekeeping, intro and
 * outro lines become cut segments, lines about what the listener's instructions ask to cut become
 * custom cuts, topic changes become chapters, introductions name the speakers, a line naming a
 * Bible book with chapter and verse becomes a scripture entry (when the prompt asks for them) and
 * lines with words of sex become flagged stretches.
 */
package stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

object ModelAnswers {
    /** A transcript line as the edit prompt writes it: "[m:ss] text" or "[h:mm:ss] text". */
    private val TIMED = Regex("^\\[(\\d+(?::\\d\\d){1,2})] (.*)$")

    /** What marks a line as one kind of stretch to cut. */
    private val CUES = listOf(
        "ad" to Regex("brought to you by|sponsored by|supported by|our sponsor|promo code|use code|free trial|% off|percent off|back to the show", RegexOption.IGNORE_CASE),
        "selfPromotion" to Regex("patreon|subscribe|rate and review|leave (us )?a review|newsletter|merch|support the show|become a member|our other show", RegexOption.IGNORE_CASE),
        "housekeeping" to Regex("housekeeping|correction|quick note|schedule change|programming note|we'?re off next week|announcement", RegexOption.IGNORE_CASE),
        "intro" to Regex("previously on|coming up (on|later)|cold open", RegexOption.IGNORE_CASE),
        "outro" to Regex("thanks for listening|thank you for listening|see you next (time|week)|that'?s all for|produced by|until next time", RegexOption.IGNORE_CASE),
    )
    /** The label of a cut of each kind (an ad's names its sponsor when the read does). */
    private val LABELS = mapOf("selfPromotion" to "Show plug", "housekeeping" to "Housekeeping note",
        "intro" to "Intro teaser", "outro" to "Outro and credits", "ad" to "Sponsor read")
    /** The title of an opening chapter that only welcomes the listener. */
    private const val WELCOME = "Welcome and introduction"

    /** How a listener names each kind when asking to keep it. */
    private val NAMES = mapOf("ad" to "\\bads?\\b|sponsor", "selfPromotion" to "plugs?\\b|promotion|patreon",
        "housekeeping" to "housekeeping", "intro" to "intros?\\b|teaser", "outro" to "outros?\\b|credits")
        .mapValues { Regex(it.value, RegexOption.IGNORE_CASE) }
    /** The sponsor a read names: one word, or two when the second is capitalised. */
    private val SPONSOR = Regex("(?i:brought to you by|sponsored by|supported by) ([A-Za-z0-9]+(?: [A-Z][A-Za-z0-9]+)?)")
    /** The words that turn the talk to a topic, and the topic. */
    private val TOPIC = Regex("(?:let'?s talk about|moving on to|next up is|turning to|let'?s turn to|switching gears to|talk(?:ing)? about|now for) ([^.?!,;]+)", RegexOption.IGNORE_CASE)
    /** A Bible reference in a line: a book, then chapter and verse ("Genesis 1:3", "1 John 4:8-9"). */
    private val VERSE = Regex("\\b((?:[123] )?(?:" + ("Genesis|Exodus|Leviticus|Numbers|Deuteronomy|Joshua|Judges|Ruth|Samuel|Kings|" +
        "Chronicles|Ezra|Nehemiah|Esther|Job|Psalms?|Proverbs|Ecclesiastes|Song of Songs|Isaiah|Jeremiah|Lamentations|" +
        "Ezekiel|Daniel|Hosea|Joel|Amos|Obadiah|Jonah|Micah|Nahum|Habakkuk|Zephaniah|Haggai|Zechariah|Malachi|Matthew|" +
        "Mark|Luke|John|Acts|Romans|Corinthians|Galatians|Ephesians|Philippians|Colossians|Thessalonians|Timothy|Titus|" +
        "Philemon|Hebrews|James|Peter|Jude|Revelation") + ") \\d+:\\d+(?:-\\d+)?)")
    /** Words that mark a line as sexual content. */
    private val SEXUAL = Regex("\\b(?:sex|sexual|sexy|porn\\w*|naked|nude|erotic|orgasm|intercourse|aroused)\\b", RegexOption.IGNORE_CASE)
    /** Words too common to title or key anything. */
    private val STOP = ("about above after again also been before being could does doing down from have having here into " +
        "just like more most much only other over same should some such than that their them then there these they this " +
        "those through today under very want were what when where which while will with would your yours really going " +
        "thing things anything everything part parts talk talking said says okay yeah know think right well").split(' ').toSet()

    /** The answer text for the [system] instructions and the user's [prompt]. */
    fun answer(system: String, prompt: String): String = when {
        "You edit podcast episodes" in system -> edit(prompt)
        "who is speaking" in system -> speakers(prompt)
        "You title a moment" in system -> title(prompt.substringAfter("What was said:\n"))
        "pressed Snip" in system -> pick(prompt)
        else -> JsonObject(emptyMap())
    }.toString()

    /** Seconds of a transcript time such as "1:02:03". */
    fun seconds(time: String): Double = time.split(':').fold(0.0) { sum, part -> sum * 60 + part.toDouble() }

    /** The meaningful words of [text], lowercased, in order. */
    private fun keywords(text: String): List<String> =
        text.lowercase().split(Regex("[^a-z0-9']+")).filter { it.length >= 4 && it !in STOP }

    /** [words] as a title: the first letter capitalised. */
    private fun titled(words: List<String>) = words.joinToString(" ").replaceFirstChar { it.uppercase() }

    private fun edit(prompt: String): JsonObject {
        val said = prompt.substringAfterLast("\nTranscript:\n").lines()
            .mapNotNull { TIMED.matchEntire(it.trim())?.groupValues }
        val length = Regex("(?m)^Length: (\\S+)").find(prompt)?.groupValues?.get(1)
        // A stretch ends at the first line after it, or at the episode's end.
        val ends = said.drop(1).map { it[1] } + (length ?: said.lastOrNull()?.get(1) ?: "0:00")
        val asked = prompt.substringAfter("Listener's instructions:\n", "").substringBefore("\n\n")
        // What the listener asks to keep, by kind, and what to cut, by the words after "about".
        val kept = NAMES.filterValues { name ->
            asked.split(Regex("[.\n]")).any { s ->
                Regex("keep|don'?t cut|do not cut|leave in", RegexOption.IGNORE_CASE).containsMatchIn(s) && name.containsMatchIn(s)
            }
        }.keys
        val custom = Regex("(?<!n't |not |never )(?:cut|remove|skip)\\b[^.\\n]*?\\babout ([^.;\\n]+)", RegexOption.IGNORE_CASE)
            .findAll(asked).flatMap { keywords(it.groupValues[1]) }.toSet()
        // Each line's kind, then runs of one kind (an ad read also runs on over lines that name
        // its sponsor) become segments.
        val runs = mutableListOf<Triple<String, Int, Int>>()
        var sponsor = ""
        said.forEachIndexed { i, line ->
            val text = line[2]
            val kind = if (keywords(text).any { it in custom }) "custom"
                else CUES.firstOrNull { it.second.containsMatchIn(text) }?.first?.takeIf { it !in kept }
            val last = runs.lastOrNull()
            val sponsorNamed = sponsor.isNotEmpty() && keywords(sponsor).any { it in text.lowercase() }
            if (last != null && last.third == i - 1 && (kind == last.first || (last.first == "ad" && sponsorNamed))) {
                runs[runs.size - 1] = last.copy(third = i)
            } else if (kind != null) {
                runs += Triple(kind, i, i)
                if (kind == "ad") sponsor = SPONSOR.find(text)?.groupValues?.get(1).orEmpty()
            }
        }
        val cutLines = runs.flatMap { (_, from, to) -> (from..to).toList() }.toSet()
        // Chapters: a new one where the talk comes back after a cut or turns to a new topic.
        val chapters = mutableListOf<Pair<String, String>>()
        var words = mutableListOf<String>()
        fun close() {
            if (words.isEmpty()) return
            val topic = TOPIC.find(words.joinToString(" "))?.groupValues?.get(1)?.split(' ')?.take(5)
            val common = keywords(words.joinToString(" ")).groupingBy { it }.eachCount().entries
                .sortedByDescending { it.value }.take(3).map { it.key }
            val title = when {
                topic != null -> titled(topic)
                words.any { "welcome" in it.lowercase() } -> WELCOME
                else -> titled(common).ifBlank { "Conversation" }
            }
            if (chapters.isEmpty()) chapters += "0:00" to title
            else if (chapters.last().second != title) chapters += words.first() to title
            words = mutableListOf()
        }
        said.forEachIndexed { i, line ->
            if (i in cutLines) { close(); return@forEachIndexed }
            if (TOPIC.containsMatchIn(line[2]) && words.size > 2) close()
            if (words.isEmpty()) words += line[1]
            words += line[2]
        }
        close()
        val titles = chapters.map { it.second.lowercase() }.filter { it != WELCOME.lowercase() }
        return buildJsonObject {
            put("summary", if (titles.isEmpty()) "" else "An episode about " +
                (if (titles.size > 1) titles.dropLast(1).joinToString(", ") + " and " + titles.last() else titles[0]) + ".")
            putJsonArray("chapters") {
                if ("Return an empty chapters list" !in prompt) chapters.forEach { (at, title) ->
                    addJsonObject { put("start", at); put("title", title) }
                }
            }
            putJsonArray("segments") {
                // A long silence before the first line is theme music.
                val first = said.firstOrNull()?.get(1)
                if ("Don't cut anything" !in prompt && first != null && seconds(first) >= 15) {
                    addJsonObject { put("start", "0:00"); put("end", first); put("kind", "themeSong"); put("label", "Theme music"); put("byRequest", false) }
                }
                if ("Don't cut anything" !in prompt) runs.forEach { (kind, from, to) ->
                    addJsonObject {
                        put("start", said[from][1]); put("end", ends[to]); put("kind", kind)
                        put("label", when {
                            kind == "ad" -> SPONSOR.find(said[from][2])?.groupValues?.get(1)?.let { "$it sponsor" } ?: LABELS.getValue(kind)
                            kind == "custom" -> titled(keywords(said[from][2]).filter { it in custom }.take(3))
                            else -> LABELS.getValue(kind)
                        })
                        put("byRequest", kind == "custom")
                    }
                }
            }
            putJsonArray("scripture") {
                // The verse read is what the line says after the reference, else the line after it.
                if ("Return an empty scripture list" !in prompt) said.forEachIndexed { i, line ->
                    val ref = VERSE.find(line[2]) ?: return@forEachIndexed
                    val rest = line[2].substring(ref.range.last + 1).trimStart(' ', ',', ':', '.')
                    val at = if (rest.isBlank() && i + 1 < said.size) i + 1 else i
                    addJsonObject {
                        put("start", said[at][1]); put("end", ends[at]); put("reference", ref.groupValues[1])
                        put("translation", ""); put("text", if (at == i) rest else said[at][2])
                    }
                }
            }
            putJsonArray("sexual") {
                // Each run of lines with words of sex is one stretch.
                val flagged = said.indices.filter { SEXUAL.containsMatchIn(said[it][2]) }
                flagged.filter { it - 1 !in flagged }.forEach { from ->
                    val to = generateSequence(from) { (it + 1).takeIf { n -> n in flagged } }.last()
                    addJsonObject { put("start", said[from][1]); put("end", ends[to]); put("label", "Sexual talk") }
                }
            }
        }
    }

    private fun speakers(prompt: String): JsonObject {
        val lines = prompt.substringAfterLast("\nTranscript:\n").lines()
            .mapNotNull { Regex("^\\[(\\d+)] (.*)$").matchEntire(it)?.groupValues?.get(2) }
        val self = Regex("\\b(?:I'm|I am|my name is|this is) ((?:Dr\\. )?[A-Z][a-z]+(?: [A-Z][a-z]+)?)")
        val other = Regex("\\b(?:[Ww]elcome|joined by|(?:our|my) guest(?: today)? is|with me is)(?: back)?,? ((?:Dr\\. )?[A-Z][a-z]+(?: [A-Z][a-z]+)?)")
        val names = mutableMapOf<Int, String>()
        val turns = mutableListOf<Pair<Int, Int>>()
        var now = 1
        var before = 0
        var pending: String? = null
        lines.forEachIndexed { i, text ->
            // A question hands over to the other voice, and so does a guest's thanks.
            val handover = i > 0 && (lines[i - 1].trimEnd().endsWith("?") ||
                Regex("^(thanks|thank you) for (having|inviting) me", RegexOption.IGNORE_CASE).containsMatchIn(text))
            if (handover) {
                val next = if (before == 0) 2 else before
                before = now
                now = next
                if (pending != null && now !in names) names[now] = pending!!
                pending = null
            }
            if (i == 0 || handover) turns += i to now
            self.find(text)?.let { names.putIfAbsent(now, it.groupValues[1]) }
            other.find(text)?.let { pending = it.groupValues[1].takeIf { n -> n !in names.values } }
        }
        return buildJsonObject {
            putJsonArray("speakers") {
                turns.map { it.second }.distinct().sorted().forEach { id ->
                    addJsonObject { put("id", id.toString()); put("name", names[id].orEmpty()) }
                }
            }
            putJsonArray("turns") {
                turns.forEach { (line, id) -> addJsonObject { put("line", line.toString()); put("speaker", id.toString()) } }
            }
        }
    }

    private fun title(said: String): JsonObject {
        val sentence = said.trim().split(Regex("(?<=[.!?])\\s+")).first()
        // The first sentence's meaningful words, or its first words when it has too few.
        val words = keywords(sentence).distinct().take(6).takeIf { it.size >= 2 } ?: sentence.split(' ').take(6)
        return buildJsonObject {
            put("title", titled(words))
            put("summary", sentence.split(' ').take(24).joinToString(" "))
        }
    }

    private fun pick(prompt: String): JsonObject {
        val lines = prompt.lines().mapNotNull { Regex("^(\u25b6 )?(\\d+)\\. (.*)$").matchEntire(it)?.groupValues }
        val playing = lines.indexOfFirst { it[1].isNotEmpty() }.coerceAtLeast(0)
        fun ends(i: Int) = lines[i][3].trimEnd().let { it.endsWith('.') || it.endsWith('!') || it.endsWith('?') }
        // From the start of the sentence being said to its end, at most 15 lines.
        var first = playing
        while (first > 0 && !ends(first - 1) && playing - first < 14) first--
        var last = playing
        while (last < lines.size - 1 && !ends(last) && last - first < 14) last++
        return buildJsonObject {
            put("first", lines.getOrNull(first)?.get(2)?.toInt() ?: 0)
            put("last", lines.getOrNull(last)?.get(2)?.toInt() ?: 0)
        }
    }
}
