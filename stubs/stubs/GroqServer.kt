/*
 * Stand-in for Groq's speech-to-text API (api.groq.com/openai/v1/audio/transcriptions), not app
 * code. It really recognises the uploaded audio: sox turns the file into 16 kHz mono WAV and
 * Debian's pocketsphinx (US English model) hears it, and the answer is Groq's json, text or
 * verbose_json form (text, duration, segments, and words with start and end times when
 * timestamp_granularities[] asks for word). A wrong key gets 401 invalid_api_key; more requests
 * than the free limit allows in a minute get 429 rate_limit_exceeded with retry-after and
 * x-ratelimit-* headers and "Please try again in Ns." in the message. Shaped on what the app's
 * edit/CloudTranscribe.kt and EditRunnerProcessResultHeardLambda.kt expect of the transcription call.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class GroqServer : Server("api.groq.com") {
    /** A recognised word and its times in seconds. */
    class Word(val word: String, val start: Double, val end: Double)

    /** The key accepted as the Bearer token. */
    @Volatile var key = KEY

    /** Requests the free limit allows per minute (of [minuteMillis]). */
    @Volatile var perMinute = 20
    @Volatile var minuteMillis = 60_000L

    /** Every request received: its text fields, plus "file" (the file's name) and "bytes" (its size). */
    val received = CopyOnWriteArrayList<Map<String, String>>()

    /** When each request was let through, for the limit. */
    private val times = mutableListOf<Long>()

    init {
        on("/openai/v1/audio/transcriptions") { ex ->
            val parts = parts(ex)
            val fields = parts.filter { it.second == null }.groupBy({ it.first }, { it.third.decodeToString() })
            val file = parts.firstOrNull { it.first == "file" && it.second != null }
            received += fields.mapValues { it.value.joinToString(",") } +
                mapOf("file" to file?.second.orEmpty(), "bytes" to (file?.third?.size ?: 0).toString())
            val model = fields["model"]?.firstOrNull().orEmpty()
            val kind = file?.second.orEmpty().substringAfterLast('.', "").lowercase()
            when {
                ex.requestHeaders.getFirst("Authorization") != "Bearer $key" -> fail(ex, 401, "Invalid API Key", "invalid_api_key")
                ex.requestMethod != "POST" -> fail(ex, 405, "Method Not Allowed", null)
                model !in setOf("whisper-large-v3", "whisper-large-v3-turbo") ->
                    fail(ex, 404, "The model `$model` does not exist or you do not have access to it.", "model_not_found")
                file == null -> fail(ex, 400, "file or url must be provided", null)
                kind !in FORMATS -> fail(ex, 400, "file must be one of the following types: $FORMATS", null)
                limited(ex, model) -> {}
                else -> {
                    val words = hear(file.third, kind)
                        ?: return@on fail(ex, 400, "could not process file - is it a valid media file?", null)
                    answer(ex, words.first, words.second, fields)
                }
            }
        }
    }

    /** The multipart form's parts: name, file name (null for a plain field) and content. */
    private fun parts(ex: HttpExchange): List<Triple<String, String?, ByteArray>> {
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return emptyList()
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive the split.
        val text = String(body(ex), Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { part ->
            val head = part.substringBefore("\r\n\r\n")
            Triple(
                Regex("(?<!file)name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty(),
                Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
                part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1),
            )
        }
    }

    /** Answers a 429 and returns true past the free limit; else counts this request. */
    private fun limited(ex: HttpExchange, model: String): Boolean = synchronized(times) {
        val now = System.currentTimeMillis()
        times.removeAll { it <= now - minuteMillis }
        ex.responseHeaders.set("x-ratelimit-limit-requests", perMinute.toString())
        if (times.size < perMinute) {
            times += now
            ex.responseHeaders.set("x-ratelimit-remaining-requests", (perMinute - times.size).toString())
            return false
        }
        val wait = (times.min() + minuteMillis - now) / 1000.0
        ex.responseHeaders.set("x-ratelimit-remaining-requests", "0")
        ex.responseHeaders.set("x-ratelimit-reset-requests", "${wait}s")
        ex.responseHeaders.set("retry-after", Math.ceil(wait).toLong().coerceAtLeast(1).toString())
        fail(ex, 429, "Rate limit reached for model `$model` in organization `org_standin` service tier `on_demand` on " +
            "requests per minute (RPM): Limit $perMinute, Used ${times.size}, Requested 1. Please try again in ${wait}s.",
            "rate_limit_exceeded", "requests")
        return true
    }

    /** The words pocketsphinx hears in [audio] and the audio's length, or null when sox can't read it. */
    private fun hear(audio: ByteArray, kind: String): Pair<List<Word>, Double>? {
        val dir = Files.createTempDirectory("groq").toFile()
        try {
            val input = File(dir, "in.$kind").apply { writeBytes(audio) }
            val wav = File(dir, "heard.wav")
            if (exec(dir, "sox", input.path, "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", wav.path) == null) return null
            val model = "/usr/share/pocketsphinx/model/en-us"
            val out = exec(dir, "pocketsphinx_continuous", "-infile", wav.path, "-time", "yes", "-logfn", "/dev/null",
                "-hmm", "$model/en-us", "-lm", "$model/en-us.lm.bin", "-dict", "$model/cmudict-en-us.dict") ?: return null
            // Lines of "word start end confidence"; fillers such as <s>, <sil> and [NOISE] are left out.
            val words = out.lines().mapNotNull { Regex("^(\\S+) (\\d+\\.\\d+) (\\d+\\.\\d+) \\S+$").matchEntire(it.trim())?.groupValues }
                .filter { it[1].first().isLetterOrDigit() }
                .map { Word(it[1].substringBefore('('), it[2].toDouble(), it[3].toDouble()) }
            return words to (wav.length() - 44) / 32000.0
        } finally {
            dir.deleteRecursively()
        }
    }

    /** The output of a command, or null when it fails. */
    private fun exec(dir: File, vararg command: String): String? {
        val p = ProcessBuilder(*command).directory(dir).redirectError(File(dir, "err")).start()
        val out = p.inputStream.bufferedReader().readText()
        return out.takeIf { p.waitFor(10, TimeUnit.MINUTES) && p.exitValue() == 0 }
    }

    private fun answer(ex: HttpExchange, words: List<Word>, duration: Double, fields: Map<String, List<String>>) {
        val text = words.joinToString(" ") { it.word }
        val format = fields["response_format"]?.firstOrNull() ?: "json"
        if (format == "text") return reply(ex, 200, text, "text/plain")
        val grains = fields["timestamp_granularities[]"].orEmpty()
        // Segments break where the speaker pauses half a second or more.
        val segments = words.fold(mutableListOf<MutableList<Word>>()) { all, w ->
            if (all.isEmpty() || w.start - all.last().last().end >= 0.5) all += mutableListOf(w) else all.last() += w
            all
        }
        reply(ex, 200, buildJsonObject {
            if (format == "verbose_json") {
                put("task", "transcribe"); put("language", fields["language"]?.firstOrNull() ?: "en"); put("duration", duration)
            }
            put("text", " $text")
            if (format == "verbose_json" && (grains.isEmpty() || "segment" in grains)) putJsonArray("segments") {
                segments.forEachIndexed { i, s ->
                    addJsonObject {
                        put("id", i); put("seek", 0); put("start", s.first().start); put("end", s.last().end)
                        put("text", " " + s.joinToString(" ") { it.word }); put("temperature", 0.0); put("no_speech_prob", 0.0)
                    }
                }
            }
            if (format == "verbose_json" && "word" in grains) putJsonArray("words") {
                words.forEach { addJsonObject { put("word", it.word); put("start", it.start); put("end", it.end) } }
            }
            putJsonObject("x_groq") { put("id", "req_" + UUID.randomUUID().toString().replace("-", "")) }
        }.toString())
    }

    private fun fail(ex: HttpExchange, status: Int, message: String, code: String?, type: String = "invalid_request_error") =
        reply(ex, status, buildJsonObject {
            putJsonObject("error") { put("message", message); put("type", type); code?.let { put("code", it) } }
        }.toString())

    companion object {
        /** The key this stand-in accepts unless a test sets another. */
        const val KEY = "gsk_standin0000000000000000000000000000000000000000000"

        /** The file types Groq takes, by extension. */
        val FORMATS = listOf("flac", "mp3", "mp4", "mpeg", "mpga", "m4a", "ogg", "opus", "wav", "webm")
    }
}
