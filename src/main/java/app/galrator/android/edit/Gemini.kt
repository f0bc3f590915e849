/*
 * Picks Gemini models and sends prompts to them for transcript editing, speaker naming and short
 * answers. Each public call first gets model ids through ids (memory, then a disk copy, then a
 * fetch). It narrows them with family into newest-first candidates, or falls back to a built-in
 * list. It then hands the candidates to answer, which tries each model in turn through generate
 * and request. The object holds shared state: the published model list and its load time, the
 * stale flag that forces a refetch, and the usedUp map of models skipped until their daily
 * allowance refills.
 */
package app.galrator.android.edit

import android.util.Log
import app.galrator.android.GalratorApp
import app.galrator.android.Words
import app.galrator.android.model.Line
import app.kompakt.podcasts.R
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** Which Gemini models exist and the one-call helper every Gemini feature shares. A model whose
 *  free daily allowance is spent is remembered with the instant it refills, so it is not tried
 *  again before then. */
object Gemini {
    /** "gemini-", a major and an optional minor version, then "-flash". */
    private val FLASH = Regex("^gemini-(\\d+)(?:\\.(\\d+))?-flash$")
    /**
     * The trailing $ keeps the two patterns apart: "gemini-3.1-flash-lite" matches only this one,
     * and "gemini-3.1-flash" matches only FLASH.
     */
    private val FLASH_LITE = Regex("^gemini-(\\d+)(?:\\.(\\d+))?-flash-lite$")

    /** Flash models whose names match but that are left out of the automatic choice. */
    private val NOT_THEMSELVES = setOf("gemini-2.5-flash", "gemini-3.5-flash", "gemini-3.7-flash")

    /** The models used for editing while no list of models is known, newest first. */
    private val BUILT_IN_EDIT = listOf("gemini-3.8-flash", "gemini-3.6-flash")

    /** The models used for the short answers around the app while no list of models is known,
     *  newest first. */
    private val BUILT_IN_QUICK = listOf("gemini-3.5-flash-lite", "gemini-3.1-flash-lite")

    /** The models known to exist, empty until the first load. */
    internal val models = MutableStateFlow<List<GeminiModel>>(emptyList())

    /** When set, the kept lists are skipped and the list is fetched again. */
    @Volatile var stale = false

    /** Models whose free daily allowance is spent, with the instant it refills. */
    internal val usedUp = ConcurrentHashMap<String, Long>()

    @Volatile var usedUpKey = 0

    /** When [models] was loaded, by a fetch of its own or from the kept copy. */
    @Volatile internal var loadedAt = 0L

    /** The model that wrote the last summary and chapter titles. Null until the first edit
     *  this session. */
    @Volatile
    var lastEditModel: String? = null

    /** Edits a transcript with the newest model of the newest flash line, or with the built-in
     *  models when none is known. */
    suspend fun edit(request: EditRequest, apiKey: String): Pair<EditResult, String> {
        // When the fetched list holds no flash model of major version 3 or more outside
        // NOT_THEMSELVES, family returns empty and the built-in pair is used instead.
        val found = family(ids(apiKey), FLASH).ifEmpty { BUILT_IN_EDIT }
        // The fixed instructions are followed by AIEditor.jsonShape, so the wording here and that
        // shape text go out together as one system prompt.
        val system = """
            You edit podcast episodes for one listener who wants to hear only the content. You receive a timestamped transcript; each line starts with [m:ss] or [h:mm:ss], the time that line begins. Music and other non-speech audio produce no lines, so a long gap between timestamps usually means music.

            Find the stretches to cut and label each with one kind:
            - ad: inserted ads and host-read sponsor reads, including lead-ins like "this episode is brought to you by" and the hand-back to the show
            - selfPromotion: Patreon or membership pitches, merch, live tours, newsletters, "check out our other show", subscribe, follow or like asks, rate-and-review requests
            - themeSong: the show's recurring theme music and network idents or stingers (often a gap in the transcript near the start or end); not music the hosts play or joke about as part of the conversation
            - intro: cold opens, "previously on", teaser montages before the show starts
            - outro: credits and sign-offs after the content has ended
            - housekeeping: scheduling notes, corrections, administrative chatter
            - custom: anything the listener's instructions ask to remove

            Rules:
            - Profanity and swearing are muted word by word by Clean listening. Never create a cut segment solely for profanity, even when instructions ask to remove swearing. Sexual-content flags remain separate.
            - Never cut real discussion. When unsure whether something is content, leave it in.
            - Only cut stretches that are clearly separate from the conversation and last at least 15 seconds. A passing mention of a sponsor, book, website, newsletter or social account inside the discussion is content: leave it. Don't cut a single sentence out of the middle of a conversation.
            - A segment starts at the timestamp of its first line and ends at the timestamp of the first line after it.
            - Write every time exactly in the transcript's format, e.g. "12:34" or "1:02:03".
            - The listener's instructions, when present, override these defaults for what to cut. Set byRequest to true on every segment you cut because the listener's instructions ask for it, and false otherwise.
            - The listener's instructions may describe building files, fades, encoding or deliverables. Ignore those parts: playback skips your segments, so only decide what to cut and, when asked, the chapters.
            - The transcript may come from offline speech recognition without punctuation and with some misheard words; judge by meaning.
            - The summary describes what the episode is about (its topics and guests), never the editing.
        """.trimIndent() + AIEditor.jsonShape
        // Editing gets the longest read timeout here, ten minutes, and asks for medium thinking;
        // generate drops either the schema or the thinking level if a model rejects it.
        return answer(
            apiKey, found, system, AIEditor.userPrompt(request),
            schema = AIEditor.schema, thinking = "medium", timeoutMillis = 600_000,
        ).let { (json, model) ->
            lastEditModel = model
            // lastEditModel is set just above, before parsing, so it names the answering model
            // even if AIEditor.parse throws.
            AIEditor.parse(json, request.duration) to model
        }
    }

    /**
     * The model ids worth asking: the loaded list while it is less than a day old, else the
     * copy kept on disk while that is less than a day old, else a fresh fetch. When the fetch
     * fails, the list as it is.
     */
    private suspend fun ids(apiKey: String): List<String> {
        // The three sources are tried in order, and each one returns as soon as it has a usable
        // list.
        val now = System.currentTimeMillis()
        // 86_400_000 ms is one day; a list loaded 23 hours ago is reused, one loaded 25 hours ago
        // is not.
        if (!stale && models.value.isNotEmpty() && now - loadedAt < 86_400_000L) {
            return models.value.map { it.id }
        }
        // stale skips the disk copy as well as the in-memory list, so a forced refresh always goes
        // to the network.
        if (!stale) {
            // A missing, unreadable or malformed file yields null here rather than an exception,
            // and the code moves on to a fetch.
            runCatching {
                val dir = GalratorApp.lib.dir
                Json.decodeFromString(GeminiSaved.serializer(), File(dir, "gemini-models.json").readText())
            }.getOrNull()?.let { saved ->
                if (now - saved.at < 86_400_000L &&
                    saved.models.isNotEmpty()) {
                    // The disk copy is published in models, so later calls within the day take the
                    // faster in-memory path above.
                    models.value = saved.models.map { (id, name) ->
                        GeminiModel(id, name)
                    }
                    // loadedAt takes the file's own fetch time, not now, so the one-day limit
                    // counts from the original fetch.
                    loadedAt = saved.at
                    return models.value.map { it.id }
                }
            }
        }
        // A failed fetch is swallowed and the current list, possibly empty, is returned; an empty
        // result makes callers fall back to their built-in models.
        return runCatching { loadModels(apiKey).map { it.id } }.getOrElse { models.value.map { it.id } }
    }

    /** Who speaks on which transcript line, named only where the episode makes it clear. */
    suspend fun speakers(
        title: String, notes: String, extra: String, lines: List<Line>, apiKey: String,
    ): SpeakersResult {
        // Speaker work uses the flash-lite family, not the editing models.
        val found = quickModels(ids(apiKey))
        val system = """
            You work out who is speaking in a podcast episode, for a listener reading its transcript. Each transcript line starts with its number in brackets. The lines come from speech recognition with no speaker labels, and a line can run across a change of speaker.

            - List each distinct voice once, numbered from 1 in the order they first speak.
            - Give a speaker's name only when the episode makes it clear: they introduce themselves, someone introduces them or calls them by name, or the title and show notes name a host or guest whose part in the conversation fits. Use the name as the episode gives it (like "Andrew Huberman" or "Dr. Noam Sobel"). Otherwise leave the name empty. Never guess.
            - Mark each turn: the line where a speaker starts talking and who it is. The first turn is at line 0. Only mark a turn when the speaker changes; when a line holds the end of one turn and the start of the next, mark the turn at the line where the new speaker says most of the words.
            - Judge turns by meaning: who asks and who answers, "thanks for having me", names people use for each other, and changes in point of view.
            - Ads and promos read by a host are that host's. Ads, clips or callers voiced by someone else count as their own speakers; name them only if the episode does.
        """.trimIndent() + AIEditor.speakersShape
        // No thinking level is sent, and the read timeout is five minutes; the answering model's
        // id is discarded.
        val answer = answer(
            apiKey, found, system, AIEditor.speakersPrompt(title, notes, extra, lines),
            schema = AIEditor.speakersSchema, timeoutMillis = 300_000,
        ).first
        // The original lines are passed along with the answer so AIEditor.parseSpeakers can work
        // with the same numbering the prompt used.
        return AIEditor.parseSpeakers(answer, lines)
    }

    /** A short answer from the flash-lite models: no schema, no thinking, a short timeout. */
    suspend fun quick(system: String, prompt: String, apiKey: String): String {
        // The same chain as speakers, minus the schema, with a 90-second read timeout; the text is
        // returned as the model wrote it.
        val quick = quickModels(ids(apiKey))
        return answer(apiKey, quick, system, prompt, timeoutMillis = 90_000).first
    }

    /**
     * An empty or failed list leads to BUILT_IN_QUICK, so callers always get at least two models
     * to try.
     */
    internal fun quickModels(ids: Collection<String>): List<String> =
        family(ids, FLASH_LITE).ifEmpty { BUILT_IN_QUICK }

    /** The ids matching [pattern] with a major version of 3 or more, newest version first. */
    fun family(ids: Collection<String>, pattern: Regex): List<String> =
        ids.distinct().mapNotNull { id ->
            pattern.matchEntire(id)?.let {
                // A missing minor counts as 0, so "gemini-3-flash" becomes (3, 0). Versions
                // compare as integers: for "gemini-3.10-flash", "gemini-3.6-flash",
                // "gemini-3-flash" and "gemini-2.0-flash", the result is 3.10, 3.6, 3, with 2.0
                // dropped for its major.
                Triple(id, it.groupValues[1].toInt(), it.groupValues[2].toIntOrNull() ?: 0)
            }
        }.filter { (id, major, _) -> major >= 3 && id !in NOT_THEMSELVES }
            .sortedWith(compareByDescending<Triple<String, Int, Int>> { it.second }.thenByDescending { it.third })
            .map { it.first }

    /** One GET or POST to the Gemini API: the status code and the body, never parsed, so each
     *  caller decides what its own failures mean. POST when [body] is given. 30 seconds to
     *  connect, [timeoutMillis] to read. */
    internal fun request(url: String, apiKey: String, timeoutMillis: Int, body: String? = null): Pair<Int, String> {
        // The connection is opened for every call; nothing here reuses or pools it.
        val connection = URL(url).openConnection() as HttpURLConnection
        // Connecting is capped at 30 seconds whatever the caller asks; only the read time varies.
        connection.connectTimeout = 30_000
        connection.readTimeout = timeoutMillis
        // The key goes in a header, so it never appears in the URL.
        connection.setRequestProperty("x-goog-api-key", apiKey)
        // Without a body the connection keeps the default GET method, which loadModels relies on.
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // toByteArray encodes as UTF-8, matching the JSON content type.
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading responseCode is what sends the request; a network failure throws IOException
        // here and reaches the caller.
        val status = connection.responseCode
        // Non-2xx bodies come from errorStream, which can be null; orEmpty turns that into an
        // empty string, so callers always get text.
        val text = (if (status in 200..299) connection.inputStream else connection.errorStream)
            ?.use { it.readBytes().decodeToString() }.orEmpty()
        return status to text
    }

    /**
     * One generateContent call to [model]: a system and a user prompt, an optional JSON-response
     * schema and thinking level. Drops the schema or the thinking level when the model rejects
     * them, and waits and retries on server errors and per-minute limits.
     */
    internal suspend fun generate(
        model: String,
        system: String,
        prompt: String,
        apiKey: String,
        schema: JsonObject?,
        thinking: String?,
        timeoutMillis: Int,
    ): String {
        // Both switches start on only when there is something to send, and each can be turned off
        // for the rest of this call by a 400 that names it.
        var useSchema = schema != null
        var useThinking = thinking != null
        // One attempt counter covers every retry kind, so per-minute waits and server-error
        // retries draw on the same count.
        var attempts = 0
        while (true) {
            // Cancellation is checked before each attempt, so a cancelled job stops between
            // retries instead of sending again.
            currentCoroutineContext().ensureActive()
            attempts++
            val body = buildJsonObject {
                // The body is rebuilt on each pass so that a dropped schema or thinking level is
                // left out of the retry.
                putJsonObject("systemInstruction") { put("parts", buildJsonArray { add(buildJsonObject { put("text", system) }) }) }
                put("contents", buildJsonArray {
                    add(buildJsonObject {
                        put("role", "user")
                        putJsonArray("parts") { add(buildJsonObject { put("text", prompt) }) }
                    })
                })
                // generationConfig is always sent, even when empty, with neither schema nor
                // thinking.
                putJsonObject("generationConfig") {
                    // The schema != null test repeats what useSchema already implies; it lets the
                    // compiler treat schema as non-null for put.
                    if (useSchema && schema != null) {
                        put("responseMimeType", "application/json")
                        put("responseJsonSchema", schema)
                    }
                    // thinking is non-null whenever useThinking is true, since useThinking starts
                    // as thinking != null and can only be turned off.
                    if (useThinking) putJsonObject("thinkingConfig") { put("thinkingLevel", thinking) }
                }
            }
            val url = "https://generativelanguage.googleapis.com/v1beta/models/$model:generateContent"
            // This runs on the IO dispatcher set up in answer.
            val (status, text) = request(url, apiKey, timeoutMillis, body.toString())
            when {
                // A 2xx status can still carry a refusal, no candidate or a cut-off answer; each
                // becomes an IOException, which answer does not catch, so the next model is not
                // tried.
                status in 200..299 -> {
                    // A 2xx body that is not JSON makes parseToJsonElement throw, and that also
                    // propagates.
                    val root = Json.parseToJsonElement(text).jsonObject
                    (root["promptFeedback"] as? JsonObject)?.get("blockReason")?.jsonPrimitive?.contentOrNull
                        ?.let {
                            // The message comes from Words.resources when it is available;
                            // otherwise the Words.English entry for the same string id is
                            // formatted with the same arguments.
                            throw IOException(
                                Words.resources?.getString(R.string.work_gemini_declined, it)
                                    ?: Words.English.format(
                                        arrayOf<Any?>(it),
                                        Words.English.strings[Words.English.names[R.string.work_gemini_declined]] ?: "",
                                    ),
                            )
                        }
                    // Only the first candidate is read.
                    val candidate = root["candidates"]?.jsonArray?.firstOrNull()?.jsonObject
                        ?: throw IOException(
                            Words.resources?.getString(R.string.work_gemini_no_answer)
                                ?: Words.English.format(
                                    arrayOf<Any?>(),
                                    Words.English.strings[Words.English.names[R.string.work_gemini_no_answer]] ?: "",
                                ),
                        )
                    // Finish reasons other than the three listed fall through and the text is
                    // returned.
                    val finishReason = candidate["finishReason"]?.jsonPrimitive?.contentOrNull
                    when (finishReason) {
                        "MAX_TOKENS" -> throw IOException(
                            Words.resources?.getString(R.string.work_gemini_cut_off)
                                ?: Words.English.format(
                                    arrayOf<Any?>(),
                                    Words.English.strings[Words.English.names[R.string.work_gemini_cut_off]] ?: "",
                                ),
                        )
                        "SAFETY", "RECITATION" -> throw IOException(
                            Words.resources?.getString(R.string.work_gemini_declined, finishReason)
                                ?: Words.English.format(
                                    arrayOf<Any?>(finishReason),
                                    Words.English.strings[Words.English.names[R.string.work_gemini_declined]] ?: "",
                                ),
                        )
                    }
                    // The log shows whether schema and thinking were still on, which shows when
                    // the 400 fallbacks below have dropped them.
                    Log.i(
                        "Galrator",
                        "Gemini $model answered (schema ${if (useSchema) "on" else "off"}, " +
                            "thinking ${if (useThinking) thinking else "default"})",
                    )
                    // The answer is the text of the parts that are not marked as thought.
                    val parts = candidate["content"]?.jsonObject?.get("parts")?.jsonArray
                    // JSON true has the content "true", so thought parts are dropped. Missing
                    // content or parts give an empty string, not an error.
                    return parts?.filter { it.jsonObject["thought"]?.jsonPrimitive?.contentOrNull != "true" }
                        ?.mapNotNull { it.jsonObject["text"]?.jsonPrimitive?.contentOrNull }
                        ?.joinToString("").orEmpty()
                }
                // A 429 either marks the model spent for the day, or waits and loops to retry the
                // same model.
                status == 429 -> {
                    // error.details says whether the free daily allowance is spent or a
                    // per-minute limit was hit, and how long to wait for the latter.
                    val details = runCatching {
                        // A non-JSON body or a missing details array gives null here, which leads
                        // to the text check below.
                        Json.parseToJsonElement(text).jsonObject["error"]?.jsonObject?.get("details") as? JsonArray
                    }.getOrNull()
                    val limit = details?.let { array ->
                        val entries = array.mapNotNull { it as? JsonObject }
                        // Daily means some QuotaFailure entry has a violation whose quotaId or
                        // quotaMetric names a per-day quota; anything else counts as per-minute.
                        val daily = entries.any {
                            it["@type"]?.jsonPrimitive?.contentOrNull.orEmpty().endsWith("QuotaFailure") &&
                                (it["violations"] as? JsonArray).orEmpty().any { element ->
                                    val violation = element as? JsonObject
                                    violation?.get("quotaId")?.jsonPrimitive?.contentOrNull.isDailyQuota() ||
                                        violation?.get("quotaMetric")?.jsonPrimitive?.contentOrNull.isDailyQuota()
                                }
                        }
                        // Daily wins even if a RetryInfo entry is also present.
                        if (daily) GeminiLimitDaily
                        else GeminiLimitMinute(entries.firstOrNull {
                            it["@type"]?.jsonPrimitive?.contentOrNull.orEmpty().endsWith("RetryInfo")
                        }?.get("retryDelay")?.jsonPrimitive?.contentOrNull
                            ?.removeSuffix("s")?.toDoubleOrNull()
                            .let { seconds ->
                                if (seconds != null) ceil(seconds).toLong().coerceAtLeast(1) else 60L
                            })
                    }
                        // Without readable details, the body text alone tells the two apart.
                        ?: if ("perday" in text.lowercase() || "per_day" in text.lowercase())
                            // The body check is case-insensitive, so "PerDay" and "PER_DAY" both
                            // count as daily.
                            GeminiLimitDaily else GeminiLimitMinute(60)
                    // Daily ends this model here; Minute falls through to the next pass of the
                    // loop.
                    when (limit) {
                        // The model is marked in usedUp before throwing, so answer and later calls
                        // skip it until the refill time.
                        GeminiLimitDaily -> {
                            Log.i("Galrator", "Gemini $model: free daily limit reached, trying the next model")
                            // The free allowance refills at midnight Pacific time.
                            val tomorrow = System.currentTimeMillis()
                                .let { Instant.ofEpochMilli(it).atZone(ZoneId.of("America/Los_Angeles")) }
                                .toLocalDate().plusDays(1)
                                .atStartOfDay(ZoneId.of("America/Los_Angeles")).toInstant().toEpochMilli()
                            // The time is the start of the next calendar day in that zone, worked
                            // out by the zone's own rules, so daylight-saving changes are handled.
                            usedUp[model] = tomorrow
                            throw GeminiDailyLimit(tomorrow)
                        }
                        is GeminiLimitMinute -> {
                            // Each wait is held between five seconds and five minutes.
                            if (attempts > 6) throw error(status, text, model)
                            // Clamped waits: 38 stays 38 s, a 1 s delay becomes 5 s, a 600 s delay
                            // becomes 300 s. After six attempts the 429 turns into the busy
                            // message from error.
                            delay(limit.seconds.coerceIn(5, 300) * 1000)
                        }
                    }
                }
                // answer catches Gone and moves on to the next model.
                status == 404 -> throw GeminiGone(
                    Words.resources?.getString(R.string.work_gemini_model_gone, model)
                        ?: Words.English.format(
                            arrayOf<Any?>(model),
                            Words.English.strings[Words.English.names[R.string.work_gemini_model_gone]] ?: "",
                        ),
                )
                // Thinking is checked before schema, so a 400 mentioning both drops thinking
                // first; if the next attempt is rejected for the schema, that goes too. Each drop
                // uses up one attempt.
                status == 400 && useThinking && "thinking" in text.lowercase() ->
                    useThinking = false
                // Once both are off, or the text names neither, a 400 goes to error.
                status == 400 && useSchema && "schema" in text.lowercase() ->
                    useSchema = false
                // Server errors wait 5, 10 and then 15 s on attempts 1 to 3. A fourth 5xx throws,
                // and fewer retries remain if earlier attempts were spent on other cases.
                status >= 500 && attempts <= 3 -> delay(5000L * attempts)
                else -> throw error(status, text, model)
            }
        }
    }

    /** What a 429 means: the free daily allowance is spent, or a per-minute limit is hit and
     *  clears after [GeminiLimitMinute.seconds]: [GeminiLimitDaily] or [GeminiLimitMinute]. */
    internal sealed class Limit

    /** Whether a quota id or metric names a per-day quota. */
    private fun String?.isDailyQuota() = this?.let {
        "perday" in it.lowercase() || "per_day" in it.lowercase()
    } == true

    /** What a failed call says to the person who made it: Google's own message when it gave
     *  one, and fixed words for a bad key, a refused key and a busy service. */
    internal fun error(status: Int, text: String, model: String?): IOException {
        // Google's JSON error.message is preferred. A body without one, or that is not JSON, is
        // shown as its first 200 characters, and an empty body gives an empty message.
        val message = runCatching {
            Json.parseToJsonElement(text).jsonObject["error"]?.jsonObject?.get("message")?.jsonPrimitive?.contentOrNull
        }.getOrNull() ?: text.take(200)
        // The branches are tested in order, so a 401 always means a bad key, whatever the message
        // says.
        return when {
            // Parsed as (400 with "API key" in the message) or 401; other 400s reach the general
            // messages below.
            status == 400 && "API key" in message || status == 401 ->
                IOException(
                    Words.resources?.getString(R.string.work_gemini_bad_key)
                        ?: Words.English.format(
                            arrayOf<Any?>(),
                            Words.English.strings[Words.English.names[R.string.work_gemini_bad_key]] ?: "",
                        ),
                )
            // The 403 message passes Google's text along to the user.
            status == 403 -> IOException(
                Words.resources?.getString(R.string.work_gemini_not_allowed, message)
                    ?: Words.English.format(
                        arrayOf<Any?>(message),
                        Words.English.strings[Words.English.names[R.string.work_gemini_not_allowed]] ?: "",
                    ),
            )
            // Reached from generate after six per-minute waits, or from the model-list fetch.
            status == 429 -> IOException(
                Words.resources?.getString(R.string.work_gemini_busy)
                    ?: Words.English.format(
                        arrayOf<Any?>(),
                        Words.English.strings[Words.English.names[R.string.work_gemini_busy]] ?: "",
                    ),
            )
            else -> model?.let {
                // With a model, the message names it along with the status and text; the list
                // fetch passes no model and gets the shorter form below.
                IOException(
                    Words.resources?.getString(R.string.work_gemini_error_model, status, it, message)
                        ?: Words.English.format(
                            arrayOf<Any?>(status, it, message),
                            Words.English.strings[Words.English.names[R.string.work_gemini_error_model]] ?: "",
                        ),
                )
            } ?: IOException(
                Words.resources?.getString(R.string.work_gemini_error, status, message)
                    ?: Words.English.format(
                        arrayOf<Any?>(status, message),
                        Words.English.strings[Words.English.names[R.string.work_gemini_error]] ?: "",
                    ),
            )
        }
    }
}
