/*
 * Detects strong profanity and vain oaths with three combined regexes and uses them to mask text,
 * to count swear words per transcript and to turn timed words into mute spans. Text passes through
 * censor; line lists pass through tallyOf, which keeps a small shared identity-keyed cache guarded
 * by its own lock. Timed words go from times through sanitizedWords, which sorts them and removes
 * overlaps, and then through windowsOf, which finds matches over the joined text and maps each hit
 * back to the words it covers. estimatedTimes and mutesMerge build spans from line timing when no
 * word times exist and combine them with the word-timed spans.
 */
package app.galrator.android.model

import kotlin.math.max
import kotlin.math.min

/**
 * Profanity detection: strong profanity in several languages, vain oaths,
 * censoring of text, per-transcript tallies, and mute windows derived from
 * timed words.
 */
object Profanity {
    /** Strong profanity — also censored in the output. */
    val swearing: Regex

    /** Vain oaths such as "oh my god" or "mein Gott". */
    val vain: Regex

    /**
     * Each entry is a raw regex fragment with doubled escapes and no boundaries of its own; init
     * joins the entries with "|" and adds the boundaries.
     */
    private val swearWords: List<String> = listOf(
        "god[\\s-]*dam[mn]\\w*(?:\\s+it)?", "f+u+c+k\\w*", "motherf\\w*", "\\w*fucker\\w*", "\\w*shit\\w*",
        "sh\\*t\\w*", "bitch\\w*", "bastard\\w*", "asshole\\w*", "ass", "asses", "dumbass\\w*", "jackass\\w*",
        "smartass\\w*", "dick", "dicks", "dickhead\\w*", "piss", "pissed", "pissing", "cunt\\w*", "twat\\w*",
        "cocksucker\\w*", "wanker\\w*", "damn\\w*", "dammit", "whore\\w*", "slut\\w*", "douche\\w*", "prick",
        "pricks", "cock", "cocks", "tits", "titties", "pussy", "pussies", "bollocks", "arsehole\\w*", "wank\\w*",
        "nigg\\w*", "fag", "fags", "faggot\\w*", "retard", "retards", "retarded", "spic", "spics", "kike\\w*",
    )

    /**
     * A prefix such as \p{L}{0,4} lets up to four letters come before the stem, so prefixed verb
     * forms still match.
     */
    private val foreignSwearWords: List<String> = listOf(
        "\\p{L}{0,4}kurw\\p{L}*", "chuj\\p{L}*", "\\p{L}{0,4}pierdol\\p{L}*", "\\p{L}{0,4}pierdal\\p{L}*", "\\p{L}{0,4}jeb\\p{L}*",
        "pizd\\p{L}*", "kutas\\p{L}*", "dupa", "dupy", "dupie", "dupę", "dupą", "dupek", "dupku", "\\p{L}{0,4}kurv\\p{L}*",
        "píč\\p{L}*", "kokot\\p{L}*", "čurák\\p{L}*", "zmrd\\p{L}*", "hovn\\p{L}*", "sračk\\p{L}*", "(?:za|po|u|vy|o|na)sran\\p{L}*",
        "prdel\\p{L}*", "schei(?:ß|ss)\\p{L}*", "beschiss\\p{L}*", "fick", "ficken", "fickt", "fickte", "gefickt",
        "verfickt\\p{L}*", "ficker", "arschloch\\p{L}*", "arsch", "wichser\\p{L}*", "fotze\\p{L}*", "hurensohn\\p{L}*",
        "hure", "huren", "schlampe\\p{L}*", "verdammt\\p{L}*", "gott\\s*verdammt\\p{L}*", "kacke", "pisse",
        "merd\\p{L}*", "putain\\p{L}*", "pute", "putes", "salope\\p{L}*", "salaud\\p{L}*", "connard\\p{L}*", "connasse\\p{L}*",
        "conne", "connes", "encul\\p{L}*", "nique", "niquer", "niqué", "couille\\p{L}*", "couillon\\p{L}*", "chier",
        "chiant", "chiante", "chiants", "chiantes", "mierd\\p{L}*", "joder", "jodid\\p{L}*", "jódete", "jodete",
        "coño", "puta", "putas", "putada\\p{L}*", "cabrón", "cabrona\\p{L}*", "cabrones", "gilipolla\\p{L}*", "polla",
        "pollas", "pendej\\p{L}*", "ching(?:a|ar|ado|ada|ados|adas|ue|uen|ando)", "carajo", "culo", "cagar", "cagada\\p{L}*",
        "cago", "cagando", "maricón", "maricones", "\\p{L}{0,4}cazz\\p{L}*", "stronz\\p{L}*", "vaffanculo", "fanculo",
        "puttan\\p{L}*", "minchi\\p{L}*", "coglion\\p{L}*", "porco\\s+dio", "dio\\s+cane", "dio\\s+porco", "porca\\s+madonna",
        "caralh\\p{L}*", "foda", "fodas", "foder", "fodid\\p{L}*", "fodase", "fodam", "fode", "cabrão", "cabrões",
        "buceta\\p{L}*", "piroca\\p{L}*", "cona", "conas", "kut", "kutje", "kutten", "kutwijf\\p{L}*", "klote",
        "klootzak\\p{L}*", "godverdomme", "godver", "verdomme", "lul", "kak", "hoer", "hoeren", "hoerenzoon\\p{L}*",
    )

    /**
     * \s+ allows any run of whitespace between the words of an oath, and both straight and curly
     * apostrophes are accepted.
     */
    private val vainOaths: List<String> = listOf(
        "oh,?\\s+my\\s+(?:god|lord)", "oh,?\\s+god", "good\\s+(?:god|lord)", "omg",
        "for\\s+(?:god|christ)['’]?s\\s+sake", "for\\s+the\\s+love\\s+of\\s+god", "swear\\s+to\\s+god",
        "jesus\\s+h\\.?\\s+christ", "christ\\s+almighty", "o\\s+(?:mój\\s+)?bo\u017ce", "mój\\s+bo\u017ce",
        "o\\s+jezu", "jezus\\s+maria", "jezu\\s+chryste", "matko\\s+boska", "rany\\s+boskie", "(?:m\u016fj|ach|\u00f3|o)\\s+bo\u017ee",
        "proboha", "je\u017e\u00ed\u0161(?:i)?\\s*marj[a\u00e1]", "je\u017ei\u0161\\s*marja", "kristepane",
        "pane\\s*bo\u017ee", "oh\\s+(?:mein\\s+)?gott", "mein\\s+gott", "(?:ach|oh)\\s+du\\s+lieber\\s+gott",
        "gott\\s+im\\s+himmel", "um\\s+gottes\\s+willen", "herrgott(?:\\s+nochmal)?", "jesus\\s+maria",
        "mon\\s+dieu", "oh\\s+(?:mon\\s+)?dieu", "bon\\s+dieu", "nom\\s+de\\s+dieu", "pour\\s+l['’]amour\\s+de\\s+dieu",
        "doux\\s+j\u00e9sus", "j\u00e9sus\\s+marie", "dios\\s+m\u00edo", "(?:ay|oh)\\s+dios", "por\\s+dios",
        "madre\\s+de\\s+dios", "por\\s+el\\s+amor\\s+de\\s+dios", "virgen\\s+santa", "santo\\s+dios", "dio\\s+mio",
        "mio\\s+dio", "oh\\s+dio", "oddio", "per\\s+(?:l['’])?amor(?:e)?\\s+di\\s+dio", "madonna\\s+santa",
        "ges\u00f9\\s+maria", "meu\\s+deus", "(?:ai|\u00f3|oh)\\s+deus", "pelo\\s+amor\\s+de\\s+deus", "por\\s+deus",
        "nossa\\s+senhora", "o\\s+(?:mijn\\s+)?god", "mijn\\s+god", "god\\s+allemachtig", "in\\s+godsnaam", "jezus\\s+mina",
    )

    /** Holy names on their own. */
    val holy: Regex = Regex(
        "(?<!\\p{L})(god|lord|christ|jesus|b\u00f3g|bo\u017ce|boga|jezu|jezus|chryste|boska|boskie|bo\u017ee|boha|proboha|je\u017e\u00ed\u0161|je\u017e\u00ed\u0161i|je\u017ei\u0161|kriste|kristepane|gott|gottes|herrgott|dieu|j\u00e9sus|dios|virgen|dio|oddio|madonna|ges\u00f9|deus|senhora|godsnaam)(?!\\p{L})",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so all three lists
     * must stay above this block or they would still be null here.
     */
    init {
        // Catch-all for words that are already starred out, e.g. "f**k".
        val catchAllStars = "\\b[a-z]+\\*+[a-z*]*"
        // The English alternation is bounded by \b, while the foreign alternation is bounded by
        // "no letter before or after", so accented letters count as part of a word; the starred
        // catch-all has no closing boundary.
        swearing = Regex(
            "\\b(${swearWords.joinToString("|")})\\b|(?<!\\p{L})(${foreignSwearWords.joinToString("|")})(?!\\p{L})|$catchAllStars",
            RegexOption.IGNORE_CASE,
        )
        vain = Regex("(?<!\\p{L})(${vainOaths.joinToString("|")})(?!\\p{L})", RegexOption.IGNORE_CASE)
    }

    /** Masks strong profanity in [text]; with [softenVainOaths], vain oaths as well. */
    fun censor(text: String, softenVainOaths: Boolean): String {
        // Swearing is masked before vain oaths are checked, so an oath that overlaps a swear
        // phrase no longer matches: "oh my god damn" becomes "oh my g*******", which the vain
        // regex misses.
        var out = swearing.replace(text) { mask(it.value) }
        if (softenVainOaths) out = vain.replace(out) { mask(it.value) }
        return out
    }

    /**
     * Estimates spans for the matches of [regex] by spreading each line's
     * duration evenly over its characters, padded on both sides.
     */
    fun estimatedTimes(lines: List<Line>, regex: Regex): ArrayList<Span> {
        // Used when only line timing exists; positions are linear in the character index.
        val out = ArrayList<Span>()
        for (line in lines) {
            // The floor of one character avoids division by zero for an empty line.
            val chars = max(1, line.text.length).toDouble()
            // A line with zero or reversed duration is treated as lasting 0.1 s.
            val duration = max(0.1, line.end - line.start)
            out.addAll(
                regex.findAll(line.text).map { m ->
                    val spanStart = m.range.first * duration / chars + line.start
                    val spanEnd = duration * (m.range.last + 1) / chars + line.start
                    val pad = 0.3 // rather over-cover than miss an occurrence
                    // Only the start is clamped at zero; the padded end may run past the line's
                    // end.
                    Span(max(0.0, spanStart - pad), spanEnd + pad)
                }.toList(),
            )
        }
        return out
    }

    /** First character followed by at least three asterisks. */
    fun mask(word: String): String {
        val first = word.take(1)
        // At least three asterisks hide the length of short words: "ass" becomes "a***", and
        // "damned" becomes "d*****".
        return first + "*".repeat(max(3, word.length - 1))
    }

    /**
     * The [timed] spans plus every [derived] span that overlaps none of them;
     * without timed spans, the derived ones as they are.
     */
    fun mutesMerge(derived: ArrayList<Span>, timed: List<Span>?): List<Span> {
        // Returns the same derived list instance, not a copy.
        if (timed == null) return derived
        // The overlap test is strict, so touching spans do not count: with timed [1,2], derived
        // [2,3] is kept and [1.5,2.5] is dropped.
        val remaining = derived.filter { span -> timed.none { it.end > span.start && it.start < span.end } }
        // The timed spans come first and the result is not re-sorted.
        return timed + remaining
    }

    /**
     * Drops words with invalid times or blank text, sorts the rest by start and
     * makes them non-overlapping with a minimal length; null if none remain.
     */
    fun sanitizedWords(input: List<TimedWord>): ArrayList<TimedWord>? {
        val sorted = input
            .filter {
                // A negative or non-finite start drops the word; an end before its start is
                // repaired below rather than dropped.
                !it.start.isInfinite() && !it.start.isNaN() &&
                    !it.end.isInfinite() && !it.end.isNaN() &&
                    it.start >= 0.0 && it.text.isNotBlank()
            }
            .sortedBy { it.start }
        val out = ArrayList<TimedWord>()
        for (word in sorted) {
            // Starts are pushed to the previous word's end to remove overlaps; sortedBy is stable,
            // so equal starts keep their input order.
            val start = max(word.start, out.lastOrNull()?.end ?: 0.0)
            // Example: (1.0–1.5 "a"), (1.2–1.3 "b") becomes "b" at 1.5–1.51.
            val end = max(word.end, start + 0.01)
            out.add(TimedWord(start = start, end = end, text = word.text))
        }
        // Returning null instead of an empty list lets times skip windowsOf with ?.let.
        return out.takeIf { it.isNotEmpty() }
    }

    // Recent tallies, keyed by the identity of the line list rather than its content.
    val tallies = ArrayDeque<Pair<List<Line>, Tally>>()

    /** Swear words with their counts, most frequent first, and the number of vain oaths. */
    class Tally(
        val godsName: Int,
        val swearing: ArrayList<Pair<String, Int>>,
    )

    /**
     * Counts swear words under a normalized, masked key and counts vain oaths, caching the result
     * for the exact list instance.
     */
    fun tallyOf(lines: List<Line>): Tally {
        synchronized(tallies) {
            // On a hit, the stored tally is returned without rescanning the lines.
            tallies.firstOrNull { it.first === lines }?.let { return it.second }
        }
        val counts = mutableMapOf<String, Int>()
        var godsCount = 0
        for (line in lines) {
            for (match in swearing.findAll(line.text)) {
                var floor = match.value.lowercase()
                // Strips the trailing " it" of "goddamn it" so the phrase counts as plain goddamn.
                floor = floor.replace(Regex("\\s+it$"), "")
                // The first true branch wins, so a word containing "fuck" is counted as fuck even
                // when it begins with "god".
                val word = when {
                    "fuck" in floor || floor.startsWith("f*") -> "fuck"
                    "shit" in floor || floor.startsWith("sh*") || floor.startsWith("s*") -> "shit"
                    floor.startsWith("god") -> "goddamn"
                    floor.startsWith("damn") || floor == "dammit" -> "damn"
                    floor.startsWith("bitch") -> "bitch"
                    floor.startsWith("ass") || floor.endsWith("ass") -> "ass"
                    "kurw" in floor -> "kurwa"
                    "kurv" in floor -> "kurva"
                    "pierdol" in floor || "pierdal" in floor -> "pierdolić"
                    "cazz" in floor -> "cazzo"
                    floor.startsWith("schei") -> "scheiße"
                    // Keeps the first five letters, so French and Spanish forms are counted
                    // separately.
                    floor.startsWith("merd") || floor.startsWith("mierd") -> floor.take(5)
                    // fallback: strip a simple inflection (-ing/-ed/-er/-s) unless nothing would remain
                    else -> floor.replace(Regex("(ing|ed|er|s)$"), "").ifBlank { floor }
                }
                // Keys are stored masked: "damned" becomes "damn" and then "d***".
                val key = censor(word, false)
                counts[key] = (counts[key] ?: 0) + 1
            }
            // Oaths are counted within each line only, so an oath split across two lines is not
            // found.
            godsCount += vain.findAll(line.text).count()
        }
        // The sort is stable and mutableMapOf keeps insertion order, so equal counts stay in
        // first-seen order.
        val tally = Tally(
            godsName = godsCount,
            swearing = counts.entries.sortedByDescending { it.value }
                .mapTo(ArrayList()) { it.key to it.value },
        )
        // Keep only the six most recent tallies.
        synchronized(tallies) {
            tallies.addLast(lines to tally)
            // A hit does not move its entry, so eviction drops the oldest inserted tally, not the
            // least recently used one.
            if (tallies.size > 6) tallies.removeFirst()
        }
        return tally
    }

    /**
     * Mute spans for the swear words (or, with [forVainOaths], the vain oaths)
     * among timed words given as (text, start, end).
     */
    fun times(words: ArrayList<Triple<String, Double, Double>>, forVainOaths: Boolean): ArrayList<Span> {
        val timed = words.map { (text, start, end) -> TimedWord(start = start, end = end, text = text) }
        // Input with no valid words yields no spans.
        val windows = sanitizedWords(timed)?.let { windowsOf(it, forVainOaths) } ?: emptyList()
        // The fade bounds of each window are dropped; only start and end are kept.
        return windows.mapTo(ArrayList()) { Span(it.start, it.end) }
    }

    fun windowsOf(words: ArrayList<TimedWord>, forVainOaths: Boolean): ArrayList<MuteWindow> {
        // Trimming makes the joined text separate words by exactly one space, which the owner
        // array depends on.
        val texts = words.map { it.text.trim() }
        // Join the words with single spaces, remembering which word owns each
        // character; a space belongs to the word before it.
        val length = max(0, texts.size - 1) + texts.sumOf { it.length }
        // Size is the total characters plus one separator between each pair: "oh","my","god" gives
        // 9, and an empty list gives 0.
        val owner = IntArray(length)
        val joined = StringBuilder(length)
        for ((index, text) in texts.withIndex()) {
            if (joined.isNotEmpty()) {
                // The separator is owned by the previous word, so in "oh my god" indices 0–2 map
                // to 0, 3–5 to 1 and 6–8 to 2.
                owner[joined.length] = index - 1
                joined.append(' ')
            }
            for (k in 0 until text.length) {
                owner[joined.length + k] = index
            }
            joined.append(text)
        }

        val muted = BooleanArray(words.size)
        // The Java matcher gives character offsets in the joined text, which index owner directly.
        val matcher = (if (forVainOaths) vain else swearing).toPattern().matcher(joined)
        while (matcher.find()) {
            // A match across several words yields every word it touches, in text order.
            val hit = (matcher.start() until matcher.end()).map { owner[it] }.distinct()
            for (index in hit) {
                val word = texts[index]
                if (forVainOaths) {
                    // For oaths, only the holy name or "omg" is muted: a match on "oh my god"
                    // mutes "god" alone.
                    if (!holy.containsMatchIn(word) && !word.equals("omg", ignoreCase = true)) continue
                } else {
                    // Mute the swear word itself, and a holy name only as part of a longer match.
                    if (!swearing.containsMatchIn(word.trim()) && (hit.size <= 1 || !holy.containsMatchIn(word))) continue
                }
                // A word hit by several matches is simply marked again.
                muted[index] = true
            }
        }

        // Midpoint of an unmuted neighbour, if there is one.
        fun mid(index: Int): Double? {
            val word = words.getOrNull(index) ?: return null
            // Muted neighbours return null, so adjacent muted words are not clamped against each
            // other and their windows may overlap.
            if (muted[index]) return null
            return (word.start + word.end) / 2
        }

        // Windows come out in word order, one per muted word.
        return words.indices.filter { muted[it] }.mapTo(ArrayList()) { index ->
            val start = words[index].start
            val end = words[index].end
            val before = mid(index - 1)
            val after = mid(index + 1)
            // Pad the word, widen it to at least 0.35 s, but stay within the
            // midpoints of unmuted neighbours.
            var from = max(0.0, start - 0.12)
            var to = end + 0.15
            // Example: word 5.00–5.05 gives 4.88–5.20, which is 0.32 s long, so the shortfall of
            // 0.03 widens it to 4.865–5.215.
            val shortfall = 0.35 - (to - from)
            if (shortfall > 0.0) {
                val half = shortfall / 2
                from = max(0.0, from - half)
                to += half
            }
            // With an unmuted neighbour's midpoint at 4.95, from becomes 4.95; min(start, …) keeps
            // the word itself covered even if the midpoint lies inside it.
            if (before != null) from = min(start, max(from, before))
            if (after != null) to = max(end, min(to, after))
            // Fades extend 0.02 s beyond the muted stretch; fadeStart is floored at zero.
            MuteWindow(from, to, max(0.0, from - 0.02), to + 0.02)
        }
    }

    /** A muted stretch with short fades before and after it. */
    data class MuteWindow(
        val start: Double,
        val end: Double,
        val fadeStart: Double,
        val fadeEnd: Double,
    ) {
        /** Volume factor at time [t]: 1 outside the fades, 0 while muted. */
        fun gain(t: Double): Float = when {
            // fadeEnd is exclusive, so gain is already 1 at fadeEnd.
            t < fadeStart || t >= fadeEnd -> 1.0f
            // Falls linearly from 1 at fadeStart to 0 at start: with start 5.0 and fadeStart 4.98,
            // t = 4.99 gives 0.5.
            t < start -> ((start - t) / (start - fadeStart)).toFloat().coerceIn(0.0f, 1.0f)
            // The else branch then rises from 0 at end back toward 1 at fadeEnd.
            t < end -> 0.0f
            else -> ((t - end) / (fadeEnd - end)).toFloat().coerceIn(0.0f, 1.0f)
        }
    }
}
