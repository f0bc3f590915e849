/*
 * Turns a podcast transcript into editing decisions by asking a model through the OpenAI Responses
 * API and reading its JSON back. edit and speakers each build a prompt with userPrompt or
 * speakersPrompt and pass it, with a task text and a schema, to ask. ask runs run on the IO
 * dispatcher and falls back to a shape written into the instructions when the schema is refused.
 * The returned text goes through parse or parseSpeakers, which drop or clamp anything outside the
 * episode. run streams server-sent events under a watchdog timer and turns refusals into readable
 * IOExceptions through planError and localized, while extendOverSponsorLines separately stretches
 * ad cuts over the lines that follow them.
 */
package app.galrator.android.edit

import app.galrator.android.Words
import app.galrator.android.model.Chapter
import app.galrator.android.model.Flagged
import app.galrator.android.model.Kinds
import app.galrator.android.model.Line
import app.galrator.android.model.ScriptureRef
import app.galrator.android.model.Segment
import app.galrator.android.model.Speaker
import app.galrator.android.model.Turn
import app.kompakt.podcasts.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Holds no mutable state between calls: the schemas and task texts are fixed values, and
 * everything else, including the watchdog's flag, is local to each call.
 */
object AIEditor {
    /**
     * Added to the instructions only when ask falls back from the schema. It lists the same fields
     * as schema and takes every kind from Kinds.all, so a kind added there reaches both this text
     * and the schema's enum.
     */
    val jsonShape: String = Kinds.all.joinToString(", ").let { kinds ->
        "\n\nAnswer with only a JSON object: {\"summary\": string, " +
            "\"chapters\": [{\"start\": time, \"title\": string}], " +
            "\"segments\": [{\"start\": time, \"end\": time, \"kind\": one of $kinds, " +
            "\"label\": a 2-5 word name like \"NetSuite sponsor\", \"byRequest\": boolean}], " +
            "\"scripture\": [{\"start\": time, \"end\": time, \"reference\": string, " +
            "\"translation\": string, \"text\": string}], " +
            "\"sexual\": [{\"start\": time, \"end\": time, \"label\": string}]}."
    }

    // Times are strings copied from the transcript, so the schema says which format.
    private const val times = "a timestamp copied from the transcript, like \"12:34\""

    /** The edit answer as a schema the model's output has to fit. */
    val schema: JsonObject = buildJsonObject {
            // Every object level sets additionalProperties to false and lists its required fields,
            // the form the strict json_schema format sent by run expects.
            put("type", "object")
            put("additionalProperties", false)
            putJsonArray("required") { add("summary"); add("chapters"); add("segments") }
            putJsonObject("properties") {
                putJsonObject("summary") {
                    put("type", "string")
                    put("description",
                        "What the episode is actually about: its topics and guests. What it's made of and what the program does with its own transcript, and never how the episode sounds.")
                }
                putJsonObject("chapters") {
                    put("type", "array")
                    putJsonObject("items") {
                        put("type", "object")
                        put("additionalProperties", false)
                        putJsonArray("required") { add("start"); add("title") }
                        putJsonObject("properties") {
                            putJsonObject("start") { put("type", "string"); put("description", times) }
                            putJsonObject("title") {
                                put("type", "string")
                                put("description",
                                    "Short (2-7 words) and specific to what is discussed. Never \"Ad\" or \"Sponsor\": ads are cut, not chaptered.")
                            }
                        }
                    }
                }
                putJsonObject("segments") {
                    put("type", "array")
                    putJsonObject("items") {
                        put("type", "object")
                        put("additionalProperties", false)
                        putJsonArray("required") { add("start"); add("end"); add("kind"); add("label"); add("byRequest") }
                        putJsonObject("properties") {
                            putJsonObject("start") { put("type", "string"); put("description", times) }
                            putJsonObject("end") { put("type", "string"); put("description", times) }
                            // The enum comes from Kinds.all, the same list parse checks kind
                            // against. A kind outside it can only arrive when the schema wasn't
                            // used, and parse then turns it into custom.
                            putJsonObject("kind") { put("type", "string"); put("enum", JsonArray(Kinds.all.map { JsonPrimitive(it) })) }
                            putJsonObject("label") {
                                put("type", "string")
                                put("description",
                                    "Shown to the listener in the transcript's language, 2-5 words about the sponsor, product or what listens", )
                            }
                            // parse counts this only when it is a JSON true, and it forces the
                            // flag on for custom cuts whatever the model sent.
                            putJsonObject("byRequest") {
                                put("type", "boolean")
                                put("description", "True only when the listener's instructions asked for this, false for default editing") 
                            }
                        }
                    }
                }
                putJsonObject("scripture") {
                    put("type", "array")
                    putJsonObject("items") {
                        put("type", "object")
                        put("additionalProperties", false)
                        putJsonArray("required") { add("start"); add("end"); add("reference"); add("translation"); add("text") }
                        putJsonObject("properties") {
                            putJsonObject("start") { put("type", "string"); put("description", times) }
                            putJsonObject("end") { put("type", "string"); put("description", times) }
                            putJsonObject("reference") {
                                put("type", "string")
                                put("description", "Book, chapter and verse, like \"Acts 27:3\", \"1 Cor 13:4-7\" or \"Ps 33:2\"")
                            }
                            putJsonObject("translation") {
                                put("type", "string")
                                put("description", "The Bible translation being read, its usual abbreviation like CSB, ESV, NIV, NLT, KJV or NRSV")
                            }
                            putJsonObject("text") {
                                put("type", "string")
                                put("description",
                                    "The verse, word for word as printed in the translation read: its words, spelling, punctuation and capitalization. Not as spoken: drop the speaker's pauses, repeats and asides.")
                            }
                        }
                    }
                }
                putJsonObject("sexual") {
                    put("type", "array")
                    putJsonObject("items") {
                        put("type", "object")
                        put("additionalProperties", false)
                        putJsonArray("required") { add("start"); add("end"); add("label") }
                        putJsonObject("properties") {
                            putJsonObject("start") { put("type", "string"); put("description", times) }
                            putJsonObject("end") { put("type", "string"); put("description", times) }
                            putJsonObject("label") {
                                put("type", "string")
                                put("description", "A 2-5 word answer to \"what is this about\", like \"Crude sex joke\" or \"Porn discussion\". For the language in it instead: \"crass language\" or \"mildly offensive terms\". Never for where it starts or ends: that is what start and end are for.")
                            }
                        }
                    }
                }
            }
        }

    /**
     * The fallback counterpart of speakersSchema, appended to speakersTask only when the schema is
     * refused.
     */
    val speakersShape = "\n\nAnswer with only a JSON object: " +
        "{\"speakers\": [{\"id\": number, \"name\": string}], " +
        "\"turns\": [{\"line\": number, \"speaker\": number}]}."

    val speakersSchema: JsonObject = buildJsonObject {
            put("type", "object")
            put("additionalProperties", false)
            putJsonArray("required") { add("speakers"); add("turns") }
            putJsonObject("properties") {
                putJsonObject("speakers") {
                    put("type", "array")
                    putJsonObject("items") {
                        put("type", "object")
                        put("additionalProperties", false)
                        putJsonArray("required") { add("id"); add("name") }
                        putJsonObject("properties") {
                            // Ids are typed as strings here, but parseSpeakers reads them through
                            // number, which parses the field's text, so "2" and 2 both give
                            // speaker 2.
                            putJsonObject("id") { put("type", "string"); put("description", "From this episode's lines only: 0, then 1 for each new voice, in the order they speak") }
                            putJsonObject("name") { put("type", "string"); put("description", "A name only when the episode gives it away. Never guess.") }
                        }
                    }
                }
                putJsonObject("turns") {
                    put("type", "array")
                    putJsonObject("items") {
                        put("type", "object")
                        put("additionalProperties", false)
                        putJsonArray("required") { add("line"); add("speaker") }
                        putJsonObject("properties") {
                            putJsonObject("line") { put("type", "string"); put("description", "The bracketed number of the line where this turn starts") }
                            putJsonObject("speaker") { put("type", "string"); put("description", "The id of the speaker starting at that line") }
                        }
                    }
                }
            }
        }

    /** The text of a primitive field, or null when it is missing or JSON null. */
    private fun JsonObject.text(key: String): String? =
        this[key]?.jsonPrimitive?.contentOrNull

    /**
     * Parses the field's text as a Double, so a quoted number works as well as a bare one.
     * Anything non-numeric gives null, and the caller drops that entry.
     */
    private fun JsonObject.number(key: String): Double? = text(key)?.toDoubleOrNull()

    /** A field read as a transcript timestamp. */
    private fun JsonObject.time(key: String): Double? =
        text(key)?.let { app.galrator.android.model.TimeFormat.parse(it) }

    /** The app's own string, or the built-in English one when there are no resources to look it up in. */
    private fun localized(id: Int, vararg args: Any): String {
        // Words.resources is null when no Android resources can be reached. In that case the id is
        // mapped to a name and the name to a built-in English string, and an id with no entry
        // formats an empty template.
        val resources = Words.resources
        return if (resources == null) {
            Words.English.format(args, Words.English.names[id]?.let { Words.English.strings[it] } ?: "")
        } else if (args.isEmpty()) {
            // getString without arguments is used when none are given, so a string with a literal
            // percent sign isn't run through formatting.
            resources.getString(id)
        } else {
            resources.getString(id, *args)
        }
    }

    /** Extends ad and self-promotion cuts over up to two following lines that mention a word
     *  from the segment's label. */
    fun extendOverSponsorLines(
        segments: List<Segment>,
        transcript: List<Line>,
    ): List<Segment> {
        // These words are dropped from the label before matching because they could match almost
        // any line. The filter below also drops every word shorter than four letters.
        val generic = setOf(
            "ad", "ads", "the", "and", "for", "of", "sponsor", "read",
            "inserted", "advertisement", "promo",
        )
        // Only ad and selfPromotion segments are touched; every other kind comes back as the same
        // object.
        return segments.map { segment ->
            if (segment.kind != "ad" && segment.kind != "selfPromotion") {
                return@map segment
            }
            // After lowercasing, the label is split on anything but a-z and 0-9. "Acme Widgets
            // sponsor read" gives the words acme and widgets. A label made only of short or
            // generic words leaves nothing to match, and its segment is kept as it is.
            val words = segment.label.lowercase().split(Regex("[^a-z0-9]+"))
                .filter { it.length >= 4 && it !in generic }
            if (words.isEmpty()) return@map segment
            var upto = segment.end
            // Candidates are lines that start no earlier than half a second before the cut ends,
            // in transcript order. This lets a line that begins just inside the cut count, and
            // only the first two candidates are ever tried.
            val following = transcript.withIndex().filter { it.value.start >= segment.end - 0.5 }
            for (indexed in following.take(2)) {
                val line = indexed.value
                // The chain stops at the first line that starts 2.5 s or more after the current
                // end. For example, a cut ending at 100.0 reaches a line at 101.0 but not one at
                // 102.5.
                if (line.start - upto >= 2.5) break
                val text = line.text.lowercase()
                // Matching is by substring of the lowercased line, so acme also matches "acmes",
                // and a line mentioning none of the words ends the chain.
                if (!words.any { it in text }) break
                // The new end is the next transcript line's start when that line begins at or
                // after this line's end and within 1.5 s of it. Otherwise, or at the last line, it
                // is this line's end. A line from 101.0 to 105.0 followed by one at 105.8 moves
                // the end to 105.8, which becomes the reference for the second candidate's gap
                // test.
                upto = transcript.getOrNull(indexed.index + 1)?.let {
                    if (it.start >= line.end && it.start - line.end < 1.5) it.start
                    else line.end
                } ?: line.end
            }
            // Only end is replaced; id, kind, label, start and byRequest are copied over.
            segment.copy(end = upto)
        }
    }

    /**
     * Reads the model's edit answer for an episode of duration seconds. Single entries that lack
     * parseable times or fall outside the episode are dropped rather than failing the whole
     * answer.
     */
    fun parse(text: String, duration: Double): EditResult {
        // Taking the first '{' through the last '}' strips any prose or code fence the model wraps
        // around the object. With no such pair in order, the answer is reported as unreadable.
        val open = text.indexOf('{')
        val close = text.lastIndexOf('}')
        if (open < 0 || close <= open) throw java.io.IOException(
            localized(R.string.work_ai_unreadable))

        val root = kotlinx.serialization.json.Json.parseToJsonElement(
            text.substring(open, close + 1),
        ).jsonObject

        // A missing or non-array field counts as an empty list and non-object items are skipped;
        // every list below follows the same pattern.
        val chapters = (root["chapters"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { it as? JsonObject }.mapNotNull { ch ->
                val start = ch.time("start") ?: return@mapNotNull null
                // A chapter must start within [0, duration). A title that is missing or JSON null
                // gets the localized untitled name, and an empty one stays empty.
                if (start < 0 || start >= duration) return@mapNotNull null
                Chapter(
                    start,
                    ch.text("title")?.trim()
                        ?: localized(R.string.work_chapter_untitled),
                    "ai",
                )
            }
            .sortedBy { it.start }

        val segments = (root["segments"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { it as? JsonObject }.mapNotNull { seg ->
                val start = seg.time("start") ?: return@mapNotNull null
                val end = seg.time("end") ?: return@mapNotNull null
                // Times are clamped to the episode before measuring, so a cut that runs past the
                // end keeps only its part inside.
                val s = max(0.0, start)
                val e = min(duration, end)
                val len = e - s
                // Cuts under 3 s after clamping are dropped. The cap below is 20% of the episode
                // with a 600 s floor: a 30-minute episode allows up to 600 s, and a 2-hour one up
                // to 1440 s.
                if (len < 3) return@mapNotNull null
                // Too long a cut is not taken, with a floor for short episodes.
                if (len > max(600.0, duration * 0.2)) return@mapNotNull null
                // A kind that isn't known becomes a custom cut.
                val kind = (seg.text("kind")?.takeIf { it in Kinds.all } ?: "custom")
                // Each cut gets a fresh random UUID, so parsing the same answer twice yields
                // different ids. The label goes through Kinds.shorten, and a blank result is
                // replaced by Kinds.saved for the kind.
                Segment(
                    UUID.randomUUID().toString(),
                    start = s, end = e,
                    kind = kind,
                    label = Kinds.shorten(seg.text("label").orEmpty())
                        .ifBlank { Kinds.saved(kind) },
                    // A custom cut is always one the listener asked for.
                    byRequest = seg["byRequest"]?.jsonPrimitive?.booleanOrNull == true
                        || kind == "custom",
                )
            }


        val scripture = (root["scripture"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { it as? JsonObject }.mapNotNull { ref ->
                val start = ref.time("start") ?: return@mapNotNull null
                val end = ref.time("end") ?: return@mapNotNull null
                val reference = ref.text("reference")?.trim().orEmpty()
                // A scripture entry needs an end after its start, a start before the episode ends
                // and a non-blank reference. Its end is clamped to the duration, and the
                // translation is trimmed, uppercased and cut to 8 characters, so " esv " becomes
                // "ESV".
                if (end <= start || start >= duration) return@mapNotNull null
                if (reference.isEmpty()) return@mapNotNull null
                ScriptureRef(
                    start = start,
                    end = min(duration, end),
                    reference = reference,
                    text = ref.text("text")?.trim().orEmpty(),
                    translation = ref.text("translation")?.trim()?.uppercase().orEmpty().take(8),
                )
            }
            .sortedBy { it.start }

        val sexual = (root["sexual"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { it as? JsonObject }.mapNotNull { flag ->
                val start = flag.time("start") ?: return@mapNotNull null
                val end = flag.time("end") ?: return@mapNotNull null
                // Flags follow the same time rules as scripture, and their label goes through
                // Kinds.shorten like a segment's.
                if (end <= start || start >= duration) return@mapNotNull null
                Flagged(start, min(duration, end), Kinds.shorten(flag.text("label").orEmpty()))
            }
            .sortedBy { it.start }

        // A missing summary becomes empty. Chapters, scripture and flags come back sorted by
        // start, while segments keep the model's order.
        return EditResult(chapters, segments, root.text("summary").orEmpty(), scripture, sexual)
    }

    /**
     * Extends Exception rather than IOException, so run's IOException handler lets it pass
     * untouched and ask can react by dropping the schema.
     */
    class FormatUnsupported : Exception()
    /** Thrown when the watchdog cut off a request that took too long. */
    class Stalled : java.io.IOException()

    /**
     * Line numbers in the answer index transcript directly, so this must be the same list, in the
     * same order, that speakersPrompt numbered.
     */
    fun parseSpeakers(text: String, transcript: List<Line>): SpeakersResult {
        val open = text.indexOf('{')
        val close = text.lastIndexOf('}')
        if (open < 0 || close <= open) throw java.io.IOException("The AI's list of speakers couldn't be read.")
        val root = kotlinx.serialization.json.Json.parseToJsonElement(
            text.substring(open, close + 1),
        ).jsonObject

        /**
         * An entry without a numeric id is dropped, and names are trimmed and cut to 60
         * characters. When an id repeats, the first entry wins.
         */
        val speakers = (root["speakers"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { it as? JsonObject }
            .mapNotNull { s -> Speaker(s.number("id")?.toInt() ?: return@mapNotNull null,
                s.text("name")?.trim()?.take(60).orEmpty()) }
            .distinctBy { it.id }
        /**
         * The set of listed ids; any turn naming a speaker outside it is discarded below.
         */
        val known = speakers.map { it.id }.toSet()

        // Only turns by a listed speaker, at a line that exists.
        val turns = (root["turns"] as? JsonArray ?: JsonArray(emptyList()))
            .mapNotNull { it as? JsonObject }
            .mapNotNull { t ->
                val line = t.number("line")?.toInt() ?: return@mapNotNull null
                val speaker = t.number("speaker")?.toInt() ?: return@mapNotNull null
                if (speaker !in known) return@mapNotNull null
                // A line number outside the transcript drops the turn. A valid one becomes that
                // line's start time.
                val at = transcript.getOrNull(line) ?: return@mapNotNull null
                Turn(at.start, speaker)
            }
            .sortedBy { it.start }
            // A turn by the speaker who is already talking is no turn.
            .fold(mutableListOf<Turn>()) { all, turn ->
                if (all.lastOrNull()?.speaker != turn.speaker) all.add(turn)
                all
            }

        /**
         * A speaker left with no turn, for example because all their line numbers were out of
         * range, is not returned.
         */
        return SpeakersResult(
            // Only speakers who have a turn.
            speakers.filter { s -> turns.any { it.speaker == s.id } },
            turns,
        )
    }

    /** The message to show for a refused ChatGPT request, by its error code and HTTP status. */
    fun planError(status: Int, code: String, message: String): java.io.IOException = java.io.IOException(
        when (code) {
            "subscription_sharing_user_not_eligible" -> ChatGPT.PLAN_NOT_ALLOWED
            "subscription_sharing_usage_limit_exceeded" -> localized(R.string.work_chatgpt_usage_limit)
            "subscription_sharing_user_unavailable", "subscription_sharing_usage_unavailable" ->
                localized(R.string.work_chatgpt_unavailable)
            "subscription_sharing_invalid_user" ->
                localized(R.string.work_chatgpt_sign_in_again)
            else -> when {
                // Codes not matched above fall back to the status. A 401 gets its own message
                // whatever the text, and other failures show the code or, lacking one, the first
                // 200 characters of the message.
                status == 401 -> localized(R.string.work_chatgpt_not_accepted)
                else -> {
                    // The code when there is one, else the start of the message.
                    val thing = code.ifEmpty { message.take(200) }
                    when {
                        // run passes status 0 for errors reported inside the event stream, which
                        // have no HTTP status, so those use the message form without a status.
                        status > 0 -> localized(R.string.work_chatgpt_error_status, status, thing)
                        else -> localized(R.string.work_chatgpt_error, thing)
                    }
                }
            }
        },
    )

    /**
     * System instructions for the speaker pass. They rely on the bracketed line numbers
     * speakersPrompt writes, which parseSpeakers reads back as indexes into the transcript.
     */
    private val speakersTask = "You work out who is speaking in a podcast episode, for a listener reading its transcript. " +
        "Each transcript line starts with its number in brackets. The lines come from speech recognition with no " +
        "speaker labels, and a line can run across a change of speaker.\n\n" +
        "- List each distinct voice once, numbered from 1 in the order they first speak.\n" +
        "- Give a speaker's name only when the episode makes it clear: they introduce themselves, someone " +
        "introduces them or calls them by name, or the title and show notes name a host or guest whose part in " +
        "the conversation fits. Use the name as the episode gives it (like \"Andrew Huberman\" or " +
        "\"Dr. Noam Sobel\"). Otherwise leave the name empty. Never guess.\n" +
        "- Mark each turn: the line where a speaker starts talking and who it is. The first turn is at line 0. " +
        "Only mark a turn when the speaker changes; when a line holds the end of one turn and the start of the " +
        "next, mark the turn at the line where the new speaker says most of the words.\n" +
        "- Judge turns by meaning: who asks and who answers, \"thanks for having me\", names people use for " +
        "each other, and changes in point of view.\n" +
        "- Ads and promos read by a host are that host's. Ads, clips or callers voiced by someone else count " +
        "as their own speakers; name them only if the episode does."

    /**
     * Show notes are cut to 2000 characters and left out when blank. Every transcript line is
     * sent, numbered from 0 by its list index.
     */
    fun speakersPrompt(
        podcast: String, episode: String, notes: String, transcript: List<Line>,
    ): String = buildString {
        appendLine("Podcast: $podcast")
        appendLine("Episode: $episode")
        if (notes.isNotBlank()) {
            appendLine()
            appendLine("Show notes:\n${notes.take(2000)}")
        }
        appendLine()
        appendLine("Transcript:")
        transcript.forEachIndexed { i, line -> appendLine("[$i] ${line.text}") }
    }

    /**
     * The timestamps written here with TimeFormat.format are what the model copies into its answer
     * and what parse reads back with TimeFormat.parse, so both sides depend on the same format.
     */
    fun userPrompt(r: EditRequest): String = buildString {
        val length = app.galrator.android.model.TimeFormat.format(r.duration)
        appendLine("Podcast: ${r.podcastTitle}")
        appendLine("Episode: ${r.episodeTitle}")
        appendLine("Length: $length")

        if (r.showNotes.isNotBlank()) {
            appendLine()
            appendLine("Show notes (often list the sponsors):")
            // Show notes are cut to 3000 characters here, more than the speaker prompt allows.
            appendLine(r.showNotes.take(3000))
        }
        if (r.instructions.isNotBlank()) {
            appendLine()
            appendLine("Listener's instructions:")
            appendLine(r.instructions)
        }
        if (r.showChapters.isNotEmpty()) {
            appendLine()
            appendLine("The show's own chapters (titles like \"Sponsor: …\" mark ads, use their times):")
            // At most 80 of the show's own chapters are listed, each with its start in the
            // transcript's time format, so the model can take ad times straight from them.
            for (c in r.showChapters.take(80)) {
                appendLine("[" + app.galrator.android.model.TimeFormat.format(c.start) + "] ${c.title}")
            }
        }
        appendLine()
        // The schema still requires a segments field, so without wantCuts the model is told to
        // send an empty list rather than leave it out.
        if (!r.wantCuts) {
            appendLine("Don't cut anything in this episode: return an empty segments list.")
        }
        // Chapters and scripture are answered either way, as empty lists when not wanted, so the
        // answer always has the same fields.
        append(if (r.wantChapters)
            "Also write chapters: the first at 0:00, then one at each real change of topic " +
            "(roughly 4 to 12 per hour). Titles are short (2-7 words) and specific to what is discussed. " +
            "Don't make chapters for ads."
        else "Return an empty chapters list; the show already has chapters.")
        append("\nWrite chapter titles and segment labels in the language the episode is spoken in.")
        append(if (r.findScripture)
            "\n\nThis is a Christian show. Also list in \"scripture\" each Bible verse that is read " +
            "aloud, one entry per verse, in order: its reference (like \"Acts 27:3\"), the time it starts " +
            "(the line where that verse's words begin) and the time it ends (where the next verse or the " +
            "speaker's own words begin). Only verses read word for word: leave out introductions (\"let me " +
            "read\"), comments between verses, and paraphrases. Work out each reference from the words " +
            "themselves and from context (the episode title often names the book), even when the speaker " +
            "doesn't say it. When one transcript line holds two verses, give both that line's time. Work " +
            "out which Bible translation is being read (from its wording, or the speaker naming it) and " +
            "give its usual abbreviation in \"translation\", like CSB, ESV, NIV, NLT, KJV, NKJV, NASB or " +
            "NRSV; use the same one for the whole reading unless the speaker switches. In \"text\", write " +
            "that verse exactly as it is printed in that translation: its words, spelling, punctuation and " +
            "capitalization, word for word. Not as spoken: leave out the speaker's pauses, repeated words, " +
            "asides and anything they add while reading. When a passage is read straight through, list " +
            "every verse in it, short ones included; don't skip or merge any."
        else "\n\nReturn an empty scripture list.")
        // The sexual-content list is requested in every prompt, whatever the request's flags. The
        // text ends with the Transcript heading so the timestamped lines follow directly.
        append("\n\nAlso list in \"sexual\" each stretch with sexual content, for listeners who skip it: explicit " +
            "or crude talk about sex, descriptions of sex acts, sexual jokes and innuendo, pornography. " +
            "Not passing mentions of dating, marriage, attraction or pregnancy, and not serious " +
            "discussion of sexual ethics or abuse in plain, non-graphic words. Each: where it starts and " +
            "ends (the first line of it, and the first line after) and a 2-5 word label like \"Crude sex joke\". " +
            "Return an empty list when there is none.\n\nTranscript:\n")
        // Each line is sent as its start time in brackets followed by its text, the form the
        // system instructions describe and segment times are copied from.
        for (line in r.transcript) {
            appendLine("[" + app.galrator.android.model.TimeFormat.format(line.start) + "] ${line.text}")
        }
    }

    /** Asks the model what to cut in [request]'s episode, and reads its answer. */
    suspend fun edit(request: EditRequest, model: String): EditResult {
        // The kinds named in this text have to stay in step with Kinds.all. The schema's enum and
        // parse accept only kinds listed there and turn any other into custom.
        val answer = ask(model,
            "You edit podcast episodes for one listener who wants to hear only the content. You receive " +
            "a timestamped transcript; each line starts with [m:ss] or [h:mm:ss], the time that line begins. " +
            "Music and other non-speech audio produce no lines, so a long gap between timestamps usually means music.\n\n" +
            "Find the stretches to cut and label each with one kind:\n" +
            "- ad: inserted ads and host-read sponsor reads, including lead-ins like " +
            "\"this episode is brought to you by\" and the hand-back to the show\n" +
            "- selfPromotion: Patreon or membership pitches, merch, live tours, newsletters, " +
            "\"check out our other show\", subscribe, follow or like asks, rate-and-review requests\n" +
            "- themeSong: the show's recurring theme music and network idents or stingers " +
            "(often a gap in the transcript near the start or end); not music the hosts play or joke about as part of the conversation\n" +
            "- intro: cold opens, \"previously on\", teaser montages before the show starts\n" +
            "- outro: credits and sign-offs after the content has ended\n" +
            "- housekeeping: scheduling notes, corrections, administrative chatter\n" +
            "- custom: anything the listener's instructions ask to remove\n\n" +
            "Rules:\n" +
            "- Profanity and swearing are muted word by word by Clean listening. Never create a cut " +
            "segment solely for profanity, even when instructions ask to remove swearing. " +
            "Sexual-content flags remain separate.\n" +
            "- Never cut real discussion. When unsure whether something is content, leave it in.\n" +
            "- Only cut stretches that are clearly separate from the conversation and last at least 15 " +
            "seconds. A passing mention of a sponsor, book, website, newsletter or social account inside " +
            "the discussion is content: leave it. Don't cut a single sentence out of the middle of a conversation.\n" +
            "- A segment starts at the timestamp of its first line and ends at the timestamp of the first line after it.\n" +
            "- Write every time exactly in the transcript's format, e.g. \"12:34\" or \"1:02:03\".\n" +
            "- The listener's instructions, when present, override these defaults for what to cut. Set " +
            "byRequest to true on every segment you cut because the listener's instructions ask for it, " +
            "and false otherwise.\n" +
            "- The listener's instructions may describe building files, fades, encoding or " +
            "deliverables. Ignore those parts: playback skips your segments, so only decide what " +
            "to cut and, when asked, the chapters.\n" +
            "- The transcript may come from offline speech recognition without punctuation and with some " +
            "misheard words; judge by meaning.\n" +
            "- The summary describes what the episode is about (its topics and guests), never the editing.",
            jsonShape, userPrompt(request),
            schemaName = "episode_edit", schema = schema, duration = request.duration,
        )

        // parse bounds every time by the request's duration, the same value that sized the
        // watchdog.
        return parse(answer, request.duration)
    }

    /**
     * One streaming request to the Responses API, answered as the text the model wrote. With a
     * [schema] (its name and shape), the answer has to fit it.
     *
     * A 400 that names the format or schema throws [FormatUnsupported]; other refusals throw
     * [planError]'s message. A request the watchdog cut off throws [Stalled].
     */
    suspend fun run(
        model: String,
        instructions: String,
        prompt: String,
        schema: Pair<String, JsonObject>?,
        duration: Double,
        retry: Boolean,
    ): String {
        // Reads the current token without forcing a refresh; a 401 below forces one and asks once
        // more.
        val token = ChatGPT.accessToken(false)
        val body = buildJsonObject {
            put("model", model)
            put("store", false) // not stored by the API

            put("stream", true)
            put("instructions", instructions)
            putJsonArray("input") {
                addJsonObject { put("role", "user"); put("content", prompt) }
            }
            // Without a schema the request has no text.format at all, and the model's only guide
            // to the shape is the text ask appended to the instructions.
            if (schema != null) {
                putJsonObject("text") {
                    putJsonObject("format") {
                        put("type", "json_schema")
                        put("name", schema.first)
                        put("strict", true) // the answer has to fit the schema exactly
                        put("schema", schema.second)
                    }
                }
            }
        }.toString()

        // connectTimeout and readTimeout bound the connect and each blocking read, 30 s and 300 s.
        // The watchdog below bounds the request as a whole.
        val link2 = (URL("https://api.openai.com/v1/responses").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 30_000
            readTimeout = 300_000
        }
        // The watchdog: the time allowed grows with the episode's length, and when it runs out
        // the connection is cut.
        val budget = maxOf(180.0, 50.0 * duration / 3600.0 + 90.0)
        // A daemon timer, so a pending watchdog never keeps the process alive. For the budget, a
        // 1-hour episode gives 50 + 90 = 140 s, raised to the 180 s floor, and a 3-hour episode
        // gives 150 + 90 = 240 s.
        val timer = Timer(true)
        var stalled = false
        // Firing sets stalled before disconnecting, so the IOException the blocked write or read
        // then gets is reported as Stalled by the catch below.
        timer.schedule(object : TimerTask() {
            override fun run() {
                stalled = true
                link2.disconnect()
            }
        }, (budget * 1000).toLong())

        try {
            link2.setRequestProperty("Authorization", "Bearer $token")
            link2.setRequestProperty("Content-Type", "application/json")
            link2.setRequestProperty("Accept", "text/event-stream")
            link2.outputStream.use { it.write(body.toByteArray()) }
            val status = link2.responseCode
            // retry is false only on the first call, so a second 401 after the refresh goes to
            // planError instead of looping.
            if (status == 401 && !retry) {
                // Refresh the sign-in and ask once more.
                link2.disconnect()
                ChatGPT.accessToken(true)
                // The recursive call sets up its own watchdog. This one is cancelled by the
                // finally block as the return leaves the try.
                return run(model, instructions, prompt, schema, duration, true)
            }

            // The error code OpenAI gave, if any.
            var code = ""

            var answer = StringBuilder()
            var finished = false

            if (status !in 200..299) {
                // With no error body the detail is empty and the code stays empty, so planError
                // falls back to the status alone.
                val failure = link2.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
                var detail = failure
                // The body is read as {"error": {...}} when it parses that way. A body that
                // doesn't keeps its raw text as the detail.
                val e = runCatching {
                    Json.parseToJsonElement(failure).jsonObject["error"]?.jsonObject
                }.getOrNull()
                if (e != null) {
                    e.text("message")?.let { detail = it }
                }
                // A refused format or schema means the shape is the problem, not the request.
                if (schema != null && status == 400 && (detail.contains("format", true)
                        || detail.contains("schema", true))) throw FormatUnsupported()
                // The format test runs before the code is read, so a 400 on a schema request whose
                // message mentions format or schema never reaches planError; ask instead tries
                // again without the schema.
                if (e != null) {
                    e.text("code")?.let { code = it }
                }

                throw planError(status, code, detail)
            }

            // Reads the server-sent events line by line. Blank lines, event: lines and anything
            // else without the data: prefix are skipped.
            link2.inputStream.bufferedReader().use { stream ->
                while (true) {
                    // Cancellation of the calling coroutine is checked before each read, so a
                    // cancelled edit stops at the next line the server sends.
                    coroutineContext.ensureActive()
                    val line = stream.readLine() ?: break
                    if (!line.startsWith("data:")) continue

                    val chunk = line.removePrefix("data:").trim()
                    // The [DONE] marker carries no JSON. Reading ends when the stream closes or
                    // after response.completed.
                    if (chunk == "[DONE]") continue

                    val event = try {
                        Json.parseToJsonElement(chunk).jsonObject
                    } catch (e: Exception) {
                        continue // not a JSON event: skip it
                    }
                    // Deltas build the answer piece by piece. ifEmpty runs its block only for an
                    // empty builder and its null result is discarded, so a stream that sent deltas
                    // and then the full text doesn't double it.
                    when (event.text("type")) {
                        // The whole text only counts when no deltas came before it.
                        "response.output_text.done" -> answer.ifEmpty { answer.append(event.text("text").orEmpty()); null }
                        "response.output_text.delta" -> answer.append(event.text("delta").orEmpty())

                        "response.completed" -> finished = true
                        "response.incomplete" -> throw IOException(
                            localized(R.string.work_chatgpt_cut_off),
                        )
                        "response.failed", "error" -> {
                            // The error may sit under response.error or under error, or be the
                            // event itself. Whichever is found supplies the code and message, and
                            // the raw chunk stands in when no message is given.
                            val error = (event["response"] as? JsonObject)?.get("error") as? JsonObject
                                ?: event["error"] as? JsonObject
                                ?: event
                            error.text("code")?.let { code = it }

                            throw planError(0, code, error.text("message") ?: chunk)
                        }
                        else -> {}
                    }

                    // Stops reading right after response.completed, even if the server keeps the
                    // connection open.
                    if (finished) break
                }
            }
            // A stream that ends without "response.completed" is not a whole answer.
            if (!finished) throw IOException(
                localized(R.string.work_chatgpt_stopped),
            )

            // Also cancelled in finally; a second cancel on a Timer has no effect.
            timer.cancel()
            return answer.toString()
        } catch (e: IOException) {
            // The watchdog cut the connection: report that rather than the socket's error.
            if (stalled) {
                // Stalled is thrown from the catch block, so it leaves run without being caught
                // again. Other IOExceptions, planError's included, pass through unchanged.
                throw Stalled()
            } else throw e
        } finally {
            timer.cancel()
        }
    }

    /** Asks on the IO dispatcher: with the schema first, then without it, the shape written into the
     *  instructions, when the schema is refused; a request the watchdog cut off is tried twice more. */
    private suspend fun ask(
        model: String,
        instructions: String,
        shape: String,
        prompt: String,
        schemaName: String,
        schema: JsonObject,
        duration: Double,
    ): String = withContext(Dispatchers.IO) {
        // sized carries the JSON shape for the fallback. The plain instructions go with the
        // schema, which already fixes the shape.
        val sized = instructions + shape
        var withSchema = true
        var stalls = 0
        var answer: String
        // The loop ends on an answer or on an exception it doesn't catch. planError's IOExceptions
        // and the stream's own failures propagate at once without another try.
        while (true) {
            try {
                answer = run(model, if (withSchema) instructions else sized,
                    prompt,
                    if (withSchema) schemaName to schema else null,
                    duration, false,
                )
                break
            } catch (e: FormatUnsupported) {
                // From here on every try is made without the schema. run throws FormatUnsupported
                // only when a schema was sent, so this switch happens at most once.
                withSchema = false
            } catch (e: Stalled) {
                // Stalls are counted across both forms. The first and second lead to another try,
                // and the third ends with the no-answer message, so at most three attempts time
                // out.
                if (++stalls > 2) {
                    throw IOException(localized(R.string.work_chatgpt_no_answer))
                }
            }
        }
        // The successful answer, still raw text; the caller parses it.
        answer
    }

    /** Asks the model who speaks when in [transcript], and reads its answer. */
    suspend fun speakers(
        podcastTitle: String, episodeTitle: String, showNotes: String,
        transcript: List<Line>, model: String,
    ): SpeakersResult {
        // The watchdog budget uses the last line's end as the episode length, or 0 for an empty
        // transcript, which lands on the 180 s floor.
        val speakers = ask(model,
            speakersTask, speakersShape, speakersPrompt(podcastTitle, episodeTitle, showNotes, transcript),
            schemaName = "speakers", schema = speakersSchema, duration = transcript.lastOrNull()?.end ?: 0.0,
        )

        // parseSpeakers gets the same transcript list that speakersPrompt numbered, so the line
        // numbers in the answer map back to it.
        return parseSpeakers(speakers, transcript)
    }

}
