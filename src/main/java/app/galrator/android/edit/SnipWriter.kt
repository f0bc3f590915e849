/*
 * Holds the logic that decides which requested episodes may be edited now and starts the work
 * service for them, and asks an AI model to title saved snips or to choose their line range.
 * Readiness is layered: transcribes checks speech-to-text for a language, aiReady adds the chosen
 * editor's setup, and needsSetup and rulesNow use both to fall back to as-is mode. The AI prompts
 * all go through ask, which reads the reply as a JSON object; a failure anywhere in that path
 * yields null, and callers turn null into a fallback result.
 */
package app.galrator.android.edit

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

import app.galrator.android.Actions
import app.galrator.android.MainActivity
import app.galrator.android.Words
import app.galrator.android.app
import app.galrator.android.feeds.Connection
import app.galrator.android.lib
import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.ShowRules
import app.galrator.android.player
import app.galrator.android.settings
import app.kompakt.podcasts.R

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** The edit queue, its start rules, and the AI prompts that trim and title snips. */
object SnipWriter {
    fun queue(library: Library): List<Episode> {
        // Skip episodes still waiting out a retry.
        val list = library.views().requested.filter { (it.retryAt ?: 0L) <= System.currentTimeMillis() }
        // The episode being played goes first.
        val current = player.ui.value.episodeId
        // Example: requested episodes [a, b, c] with c playing gives [c, a, b]. A head of 0 is
        // already first, and -1 means the playing episode is not queued, so both return the list
        // unchanged.
        val head = list.indexOfFirst { it.id == current }
        return if (head > 0) listOf(list[head]) + list.filterIndexed { i, _ -> i != head } else list
    }

    /** Wifi-only and off wifi: held while the episode still needs downloading, or when Groq
     *  would upload it. */
    fun heldForWifi(e: Episode): Boolean {
        val s = settings.v
        // Groq transcription sends audio off the phone, so even a downloaded episode is held when
        // Groq is chosen and has a key.
        return s.wifiOnly && !Connection.wifi && (!e.isDownloaded ||
            (s.transcriber == "groq" && s.groqKey.isNotBlank()))
    }

    /**
     * Keeps the queue's order, so the playing episode stays first when it can run.
     */
    fun runnable(library: Library): List<Episode> =
        queue(library).filter { !heldForWifi(it) }

    /**
     * Only the episode now being edited can be stopped; its id goes into stopped before the job is
     * cancelled. Any other id is ignored.
     */
    fun stop(id: String) { if (EditRunner.current.value == id) { EditRunner.stopped += id; EditRunner.currentJob?.cancel() } }

    fun kick(ctx: Context) {
        val library = lib
        // An empty runnable list with a non-empty queue means every queued episode is held for
        // wifi, so a scheduled job is set up to retry later.
        if (runnable(library).isEmpty()) {
            // Nothing can start now; schedule a later run if anything is queued.
            if (queue(library).isNotEmpty()) enqueue(ctx)
            return
        }
        val intent = Intent(ctx, WorkService::class.java)
        try {
            // A foreground start is used only when no service instance exists; a running service
            // just receives the new intent.
            if (WorkService.instance == null) ctx.startForegroundService(intent) else ctx.startService(intent)
        } catch (_: IllegalStateException) {
            // Starting the service was refused; fall back to the scheduled job.
            enqueue(ctx)
        }
    }

    /** The mode this episode's show resolves to right now. */
    fun modeNow(e: Episode): String? {
        val library = lib
        return library.podcast(e.podcastId)?.let { rulesNow(it.rules, it.language).mode }
    }

    /** The show's rules, reduced to as-is while they still need setup. */
    fun rulesNow(r: ShowRules, language: String?): ShowRules =
        if (needsSetup(r, language)) r.withMode("asIs").copy(transcriptOnly = false) else r

    /** Whether the rules ask for AI or transcription that isn't available yet. */
    fun needsSetup(r: ShowRules, language: String?): Boolean = when {
        // AI and scripture are checked before transcriptOnly, so a show with AI on is judged only
        // by aiReady, which includes the transcription check.
        r.aiEnabled || r.scripture -> !aiReady(language)
        r.transcriptOnly -> !transcribes(language)
        else -> false
    }

    /** Whether transcription is available for this language: on-device reads English only,
     *  Groq needs a key. */
    fun transcribes(language: String?): Boolean {
        val s = settings.v
        if (s.transcriber == "device") {
            // A missing or blank language is allowed on-device. Examples: "EN-us" lowercases to
            // "en-us" and passes, "en" passes, "fr" and "eng" fail.
            if (!language.isNullOrBlank()) {
                val primary = language.trim().lowercase()
                if (!primary.startsWith("en-") && !primary.startsWith("en_") && primary != "en") return false
            }
            return true
        }
        // Any transcriber other than "device" is treated as Groq and needs only a key, whatever
        // the language.
        return s.groqKey.isNotBlank()
    }

    /** The notification's deep link: open this episode, not just the app. */
    fun openIntent(ctx: Context, episodeId: String?): android.app.PendingIntent =
        android.app.PendingIntent.getActivity(ctx, episodeId.hashCode(),
            Intent(ctx, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .apply { episodeId?.let { putExtra("episodeId", it) } },
            android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT)

    /** Whether the chosen AI editor is set up and transcription works for this language. */
    fun aiReady(language: String?): Boolean {
        val s = settings.v
        // Only "gemini" selects Gemini; every other editor value falls through to the ChatGPT plan
        // check.
        val ai = when (s.editor) { "gemini" -> s.geminiKey.isNotBlank(); else -> ChatGPT.planAllowed(ChatGPT.session.value) }
        return ai && transcribes(language)
    }

    fun channels(context: ContextWrapper) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // One channel is at low importance for the progress notice, and one at default importance
        // for the ready notice.
        manager.createNotificationChannel(
            NotificationChannel("work", Words.of(R.string.work_channel_editing), NotificationManager.IMPORTANCE_LOW))
        manager.createNotificationChannel(
            NotificationChannel("ready", Words.of(R.string.work_channel_ready), NotificationManager.IMPORTANCE_DEFAULT))
    }

    fun editPlain() {
        val library = lib
        // One week back.
        val cutoff = System.currentTimeMillis() - 604_800_000L
        // Keeps episodes that library.publishedAt accepts for the cutoff and whose gate has an
        // editing value. It requests them oldest first, and episodes with no publish time sort as
        // 0 and go first.
        library.state.value.episodes.values.asSequence()
            .filter { library.publishedAt(it.id, cutoff) }
            .filter { library.gate(it).editing != null }
            .sortedBy { it.pubDate }.toList().forEach { Actions.requestEdit(it, true) }
    }

    fun restartIfOnDevice() {
        val cur = EditRunner.current.value ?: return
        val ep = lib.episode(cur) ?: return
        // An on-device transcription is running: stop it and start the queue again.
        if (ep.state.step == "Transcribing on this phone" || ep.state.step == "Loading speech model") {
            EditRunner.stopped += cur
            EditRunner.currentJob?.cancel()
            // Clearing state, editDebug and playAt before kick resets the episode so the queue can
            // start it again.
            lib.updateEpisode(cur) { it.copy(state = EditState(), editDebug = null, playAt = null) }
            kick(app)
        }
    }

    /** A short title from the first words, or the untitled label when there are none. */
    fun fallbackTitle(quote: String): String {
        // Runs of whitespace count as one break. Example: ten words give the first eight plus an
        // ellipsis, and exactly eight give no ellipsis.
        val words = quote.split(Regex("\\s+")).filter { it.isNotBlank() }
        if (words.isEmpty()) return Words.of(R.string.snips_untitled)
        return words.take(8).joinToString(" ") + if (words.size > 8) "\u2026" else ""
    }

    /** Sends the prompt to the chosen AI and returns the JSON object in its reply, or null. */
    private suspend fun ask(instructions: String, input: String): JsonObject? {
        val s = settings.v
        val reply = runCatching {
            if (s.editor == "gemini") {
                // These returns leave ask itself, because runCatching is inline, so a missing key,
                // a disallowed plan or an empty model list gives null. Network and HTTP errors
                // thrown inside are also turned into null.
                if (s.geminiKey.isBlank()) return null
                Gemini.quick(instructions, input, s.geminiKey)
            } else {
                if (!ChatGPT.planAllowed(ChatGPT.session.value)) return null
                if (ChatGPT.models.value.isEmpty()) ChatGPT.loadModels()
                // A blank chatModel setting falls back to the first loaded model's slug.
                val model = s.chatModel.ifBlank { ChatGPT.models.value.firstOrNull()?.slug ?: return null }
                chatGPT(instructions, input, model)
            }
        }.getOrNull() ?: return null
        // Text around the JSON is dropped. Example: 'Sure: {"title":"X"} done' is cut to
        // '{"title":"X"}'. A reply with no brace pair, or only a closing brace before the opening
        // one, gives null.
        val start = reply.indexOf('{')
        val end = reply.lastIndexOf('}')
        if (start < 0 || end <= start) return null
        return runCatching { Json.parseToJsonElement(reply.substring(start, end + 1)).jsonObject }.getOrNull()
    }

    /** Streams a Responses API reply and returns the text it collects. */
    private suspend fun chatGPT(instructions: String, input: String, model: String): String {
        val token = ChatGPT.accessToken(false)
        val body = buildJsonObject {
            put("model", model)
            put("store", false)
            put("stream", true)
            put("instructions", instructions)
            put("input", JsonArray(listOf(buildJsonObject {
                put("role", "user")
                put("content", input)
            })))
        }
        val connection = URL("https://api.openai.com/v1/responses").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = 30_000
        connection.readTimeout = 90_000
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "text/event-stream")
        connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        // A non-2xx status throws, and the runCatching in ask turns that into a null reply.
        val code = connection.responseCode
        if (code !in 200 until 300) {
            runCatching { connection.errorStream?.close() }
            connection.disconnect()
            error("ChatGPT $code")
        }
        val text = StringBuilder()
        connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
            for (line in reader.lineSequence()) {
                // Only server-sent-event data lines are read; blank lines, event names and lines
                // that are not JSON are skipped.
                if (!line.startsWith("data:")) continue
                val event = runCatching {
                    Json.parseToJsonElement(line.removePrefix("data:").trim()).jsonObject
                }.getOrNull() ?: continue
                val type = event["type"]?.jsonPrimitive?.contentOrNull
                if (type == "response.output_text.delta") {
                    text.append(event["delta"]?.jsonPrimitive?.contentOrNull ?: "")
                } else if (type == "response.output_text.done" && text.isEmpty()) {
                    text.append(event["text"]?.jsonPrimitive?.contentOrNull ?: "")
                }
            }
        }
        return text.toString()
    }

    suspend fun write(quote: String, show: String, episode: String): Pair<String, String> = withContext(Dispatchers.IO) {
        val fallback = Pair(fallbackTitle(quote), "")
        // Quotes of 20 characters or fewer skip the AI and get the word-based title with an empty
        // summary.
        if (quote.length <= 20) return@withContext fallback
        // At most the first 4000 characters of the quote are sent.
        val words = quote.take(4000)
        val prompt = "Podcast: $show\nEpisode: $episode\n\nWhat was said:\n$words"
        val reply = ask(
            "You title a moment someone saved while listening to a podcast. Given the words said, answer with only a JSON object: {\"title\": a specific 3-8 word title for the idea in it, \"summary\": one sentence (under 25 words) on what is said}. Write about the content, not the podcast or the listener. No quotes around the title. Write both in the language the words are in.",
            prompt,
        ) ?: return@withContext fallback
        // Surrounding whitespace is removed first, then straight and curly double quotes. The
        // title is cut to 80 characters, and a blank one falls back to the word-based title.
        val title = reply["title"]?.jsonPrimitive?.contentOrNull?.trim()?.trim('"', '\u201c', '\u201d').orEmpty()
        val summary = reply["summary"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        Pair(title.ifBlank { fallback.first }.take(80), summary)
    }

    /** Asks the AI which of the numbered lines around the playing one form the saved passage. */
    suspend fun pick(show: String, episode: String, lines: ArrayList<String>, playing: Int): IntRange? = withContext(Dispatchers.IO) {
        val numbered = lines.withIndex().joinToString("\n") { (i, line) ->
            (if (i == playing) "\u25b6 " else "") + "$i. $line"
        }
        val prompt = "Podcast: $show\nEpisode: $episode\n\n$numbered"
        val reply = ask(
            "Someone pressed Snip while listening to a podcast, to save what they just heard. You get the transcript lines around that moment, numbered; the line playing when they pressed is marked with \u25b6. Pick the passage they most likely wanted: the complete thought or point being made at that moment, from where it begins (never mid-sentence) to where it ends. It usually ends on the marked line, or a line or two after if that sentence or point carries on. Usually 1 to 8 lines, never more than 15. Answer with only a JSON object: {\"first\": line number, \"last\": line number}.",
            prompt,
        ) ?: return@withContext null
        // A numeric JSON value such as 12 parses; a fractional value such as 12.0 or a missing
        // field gives null.
        val first = reply["first"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: return@withContext null
        val last = reply["last"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: return@withContext null
        // Only a range that is in bounds and in order is returned. Example: with 30 lines, first
        // 31 and last 33 give null.
        if (first >= 0 && last < lines.size && last >= first) first..last else null
    }
}
