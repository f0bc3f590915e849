/*
 * Holds the value types passed between stages of chunked audio processing, plus a writer that
 * turns audio into compressed chunk files. A ChunkWriter configures and starts its encoder as soon
 * as it is built. Callers feed it input and call drain(false) to move ready output into the muxer.
 * They end with finish(), which flushes and releases. The muxer cannot take samples until the
 * encoder reports its output format, so drain adds the track and starts the muxer at that point,
 * and the started flag gates every write. release() may be called alone to abandon a file.
 * transcribe() sends one chunk file to Groq's speech-to-text and maps its answer, with word times,
 * onto the recording's timeline; past Groq's free limit it waits as told and asks again.
 */
package app.galrator.android.edit

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import app.galrator.android.feeds.Http
import app.galrator.android.feeds.StoppedException
import app.galrator.android.model.Line
import app.galrator.android.model.Pause
import app.galrator.android.model.Profanity
import app.galrator.android.model.Span
import app.galrator.android.model.TimedWord
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object CloudTranscribe {

    /** Groq's OpenAI-style transcription endpoint and the Whisper model asked for. */
    const val URL_TRANSCRIBE = "https://api.groq.com/openai/v1/audio/transcriptions"
    const val MODEL = "whisper-large-v3-turbo"

    /** Gaps between heard words at least this long (seconds) count as pauses. */
    const val PAUSE_SECONDS = 0.3

    /**
     * Transcribes [chunk] with Groq under [groqKey], in language [lang] (blank lets Groq guess).
     * [onPart] gets the share of the file sent so far. Past the free limit (429) it waits the time
     * Groq names (told to [onWait], in whole seconds) and sends again; [isStopped] is checked
     * before each try and during waits and throws [StoppedException]. Any other failure throws an IOException with Groq's message.
     * Times in the result are on the recording's timeline (the chunk's offset added).
     */
    fun transcribe(
        isStopped: () -> Boolean,
        chunk: Chunk,
        onPart: (Double) -> Unit,
        groqKey: String,
        lang: String,
        onWait: (Int) -> Unit = {},
    ): Heard {
        while (true) {
            if (isStopped()) throw StoppedException()
            val conn = URL(URL_TRANSCRIBE).openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = 30_000
                conn.readTimeout = 300_000
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("User-Agent", Http.USER_AGENT)
                conn.setRequestProperty("Authorization", "Bearer $groqKey")
                send(conn, chunk.file, lang, onPart)
                val code = conn.responseCode
                val body = (if (code in 200..299) conn.inputStream else conn.errorStream)
                    ?.bufferedReader()?.use { it.readText() }.orEmpty()
                if (code in 200..299) return heard(Json.parseToJsonElement(body).jsonObject, chunk.offset)
                val message = runCatching {
                    Json.parseToJsonElement(body).jsonObject["error"]!!.jsonObject["message"]!!.jsonPrimitive.content
                }.getOrElse { body.ifBlank { "HTTP $code" } }
                if (code != 429) throw IOException("Groq: $message")
                // The free limit: wait as long as Groq says (retry-after, else the time named in
                // the message), then try the same chunk again.
                val wait = conn.getHeaderField("retry-after")?.toDoubleOrNull() ?: waitIn(message)
                val until = System.currentTimeMillis() + (wait * 1000).toLong()
                onWait(Math.ceil(wait).toInt())
                while (System.currentTimeMillis() < until) {
                    if (isStopped()) throw StoppedException()
                    Thread.sleep(100)
                }
            } finally {
                conn.disconnect()
            }
        }
    }

    /** The wait named in a free-limit message ("Please try again in 1m2.5s."), else 10 s. */
    fun waitIn(message: String): Double {
        val m = Regex("try again in (?:(\\d+)h)?(?:(\\d+)m)?(?:([\\d.]+)s)?").find(message)
            ?: return 10.0
        val (h, min, sec) = m.destructured
        val total = (h.toDoubleOrNull() ?: 0.0) * 3600 + (min.toDoubleOrNull() ?: 0.0) * 60 + (sec.toDoubleOrNull() ?: 0.0)
        return if (total > 0) total else 10.0
    }

    /** Writes the multipart form: model, answer shape with word and segment times, language, file. */
    private fun send(conn: HttpURLConnection, file: File, lang: String, onPart: (Double) -> Unit) {
        val boundary = "----chunk" + UUID.randomUUID().toString().replace("-", "")
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        val head = StringBuilder()
        fun field(name: String, value: String) {
            head.append("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n")
        }
        field("model", MODEL)
        field("response_format", "verbose_json")
        field("timestamp_granularities[]", "word")
        field("timestamp_granularities[]", "segment")
        field("temperature", "0")
        if (lang.isNotBlank()) field("language", lang)
        head.append("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${file.name}\"\r\n")
        head.append("Content-Type: application/octet-stream\r\n\r\n")
        val start = head.toString().toByteArray()
        val end = "\r\n--$boundary--\r\n".toByteArray()
        // Not streamed: in streaming mode a 401 would hide Groq's answer behind a retry error.
        val size = file.length()
        conn.outputStream.use { out ->
            out.write(start)
            var sent = 0L
            file.inputStream().use { input ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    sent += n
                    onPart(if (size > 0) sent.toDouble() / size else 1.0)
                }
            }
            out.write(end)
        }
    }

    /**
     * Groq's verbose answer as lines (its segments, else the whole text), the lines with strong
     * profanity ([Heard.explicit]) and vain oaths ([Heard.vain]) by index, the pauses between
     * words and the word times, each shifted by [offset].
     */
    private fun heard(answer: JsonObject, offset: Double): Heard {
        fun JsonObject.num(key: String) = this[key]?.jsonPrimitive?.doubleOrNull
        fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.content
        val words = answer["words"]?.jsonArray.orEmpty().mapNotNull { el ->
            val o = el.jsonObject
            val start = o.num("start") ?: return@mapNotNull null
            TimedWord(o.text("word")?.trim() ?: return@mapNotNull null, offset + start, offset + (o.num("end") ?: start))
        }
        val lines = answer["segments"]?.jsonArray.orEmpty().mapNotNullTo(ArrayList()) { el ->
            val o = el.jsonObject
            val start = o.num("start") ?: return@mapNotNullTo null
            val text = o.text("text")?.trim().orEmpty()
            if (text.isEmpty()) null else Line(offset + start, offset + (o.num("end") ?: start), text)
        }
        val whole = answer.text("text")?.trim().orEmpty()
        if (lines.isEmpty() && whole.isNotEmpty()) lines += Line(offset, offset + (answer.num("duration") ?: 0.0), whole)
        val explicit = lines.indices.filterTo(ArrayList()) { Profanity.swearing.containsMatchIn(lines[it].text) }
        val vain = lines.indices.filterTo(ArrayList()) { Profanity.vain.containsMatchIn(lines[it].text) }
        val pauses = words.zipWithNext().filter { (a, b) -> b.start - a.end >= PAUSE_SECONDS }
            .mapTo(ArrayList()) { (a, b) -> Pause(a.end, b.start) }
        return Heard(lines, explicit, pauses, vain, words)
    }

    class Frame(val seconds: Double, val offset: Int, val length: Int)

    /** A chunk file and where it starts in the source recording, in seconds. */
    class Chunk(val file: File, val offset: Double)

    /** Encodes 16 kHz mono PCM into an AAC track muxed into an MPEG-4 file. */
    class ChunkWriter(file: File) {
        /**
         * Guards release so finish followed by another release call does nothing the second time.
         */
        var released = false
        /**
         * The end-of-stream timestamp in finish is derived from this count of samples at 16000 per
         * second.
         */
        var samples = 0L
        var started = false
        val encoder: MediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        /**
         * Stays -1 until the encoder reports its output format in drain.
         */
        var track = -1
        val info = MediaCodec.BufferInfo()

        init {
            // The 16000 here must match the divisor in finish, or the final timestamp will be
            // scaled wrongly.
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1)
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            format.setInteger(MediaFormat.KEY_BIT_RATE, 32000)
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384)
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            encoder.start()
        }

        /** Moves encoded output into the muxer; when [wait] is set, keeps going until end of stream. */
        fun drain(wait: Boolean) {
            while (true) {
                // Blocks up to 10 ms per poll while waiting, otherwise returns immediately.
                val index = encoder.dequeueOutputBuffer(info, if (wait) 10_000L else 0L)
                when {
                    // In waiting mode an empty poll just loops again until end of stream arrives.
                    index == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!wait) return
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        track = muxer.addTrack(encoder.outputFormat)
                        muxer.start()
                        started = true
                    }
                    index >= 0 -> {
                        val out = encoder.getOutputBuffer(index)!!
                        // Codec config buffers are skipped because the muxer already got that data
                        // through outputFormat in addTrack; data before the muxer starts is
                        // dropped.
                        if (info.size > 0 && started && (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            out.position(info.offset)
                            out.limit(info.offset + info.size)
                            muxer.writeSampleData(track, out, info)
                        }
                        // Every dequeued buffer is handed back, whether or not it was written, so
                        // the encoder keeps buffers to reuse.
                        encoder.releaseOutputBuffer(index, false)
                        if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return
                    }
                }
            }
        }

        /** Queues end of stream, drains the rest and releases everything. */
        fun finish() {
            var index: Int
            do {
                index = encoder.dequeueInputBuffer(10_000L)
                // Draining while no input buffer is free lets the encoder empty its output side,
                // which can be what frees an input slot.
                if (index < 0) drain(false)
            } while (index < 0)
            // The last timestamp is in microseconds: 32000 samples give 32000 * 1000000 / 16000 =
            // 2000000, two seconds.
            encoder.queueInputBuffer(index, 0, 0, samples * 1_000_000L / 16000, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            drain(true)
            release()
        }

        fun release() {
            if (released) return
            released = true
            // Each step is wrapped in runCatching so a failure in one does not stop the rest of
            // the teardown.
            runCatching { encoder.stop() }
            encoder.release()
            // The muxer is only stopped if it was started, since stopping an unstarted MediaMuxer
            // throws.
            runCatching { if (started) muxer.stop() }
            runCatching { muxer.release() }
        }
    }

    class Prepared(
        val duration: Double,
        val chunks: ArrayList<Chunk>,
        val silences: ArrayList<Span>
    )

    class Sliced(val chunks: ArrayList<Chunk>, val duration: Double)

    class Heard(
        val lines: ArrayList<Line>,
        val explicit: ArrayList<Int>,
        val pauses: ArrayList<Pause>,
        val vain: ArrayList<Int>,
        val wordTimings: List<TimedWord>
    )
}
