/*
 * Decodes a time slice of one audio track with MediaExtractor and MediaCodec, mixes it down to
 * mono and resamples it to 16 kHz. Each sample then feeds a 20 ms energy profile in dB and, when a
 * model is given, a Vosk recognizer whose JSON results words() turns into Lines. threshold()
 * derives a noise level from such a profile, and silences() turns the profile into cut spans, both
 * counted in 20 ms windows placed after the slice offset. loadModel() keeps one Model in object
 * state and rewrites its decoder settings file whenever the speed setting changes, before loading
 * it.
 */
package app.galrator.android.edit

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.galrator.android.Words
import app.galrator.android.feeds.StoppedException
import app.galrator.android.model.Line
import app.galrator.android.model.Span
import app.kompakt.podcasts.R
import java.io.File
import java.io.IOException
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.vosk.LibVosk
import org.vosk.LogLevel
import org.vosk.Model
import org.vosk.Recognizer
import org.vosk.android.StorageService

/**
 * Decodes an audio track into a loudness profile and, when a model is given, a Vosk transcript.
 */
internal object AudioPass {
    /** Result of decoding one time slice of a track. */
    class Part(val offset: Double, val lines: ArrayList<Line>, val windows: FloatArray)

    /** A finished analysis: duration, transcript lines and silences. */
    class Result(val duration: Double, val transcript: List<Line>, val silences: ArrayList<Span>)

    /**
     * Decodes the `[startUs, endUs)` time range once: a 20 ms energy profile for [silences] and, when
     * [model] is given, the recognised [words]. [onProgress] reports the position decoded, as a
     * `[0, 1]` fraction of the range.
     */
    fun decodePart(
        file: File,
        trackIndex: Int,
        startUs: Long,
        endUs: Long,
        model: Model?,
        isStopped: () -> Boolean,
        onProgress: (Double) -> Unit,
    ): Part {
        val extractor = MediaExtractor()
        val format = try {
            extractor.setDataSource(file.path)
            extractor.selectTrack(trackIndex)
            val trackFormat = extractor.getTrackFormat(trackIndex)
            // Seek to the sync sample at or before the slice start; output more than 30 ms before
            // the start is skipped below.
            if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            trackFormat
        } catch (e: Throwable) {
            extractor.release()
            throw e
        }
        /**
         * The decoder is chosen by the track's MIME type; the !! throws if the format has none.
         */
        val decoder = try {
            MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        } catch (e: Throwable) {
            extractor.release()
            throw e
        }
        val recognizer = try {
            decoder.configure(format, null, null, 0)
            decoder.start()
            /**
             * The recognizer is fed 16 kHz 16-bit samples; setWords(true) makes its JSON carry
             * per-word start and end times, which words() needs.
             */
            model?.let { Recognizer(it, 16000f).apply { setWords(true) } }
        } catch (e: Throwable) {
            runCatching { decoder.stop() }
            decoder.release()
            extractor.release()
            throw e
        }

        val lines = ArrayList<Line>()
        val silence = ArrayList<Float>(4096)
        /**
         * ss and ssN hold the running sum of squares and the sample count of the 20 ms window
         * being filled.
         */
        var ss = 0.0
        var ssN = 0
        /**
         * rate and channels start from the container format and are replaced when the decoder
         * reports its actual output format.
         */
        var rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        var floatPcm = false
        /**
         * Time in seconds of the first kept output buffer, or -1 until one arrives; it offsets
         * every recognised word.
         */
        var sliceStart = -1.0
        val window = 320 // 20 ms at 16 kHz

        val samples = ShortArray(8192)
        /**
         * samples buffers up to 8192 converted samples for the recognizer, and sn counts how many
         * are filled.
         */
        var sn = 0
        fun flush() {
            if (sn > 0) {
                // acceptWaveForm returns true when the recognizer closes an utterance, and only
                // then is result read; words in a still-open utterance wait for later calls or
                // finalResult. Without a recognizer the buffer is just emptied.
                if (recognizer != null && recognizer.acceptWaveForm(samples, sn)) lines += words(recognizer.result, sliceStart)
                sn = 0
            }
        }

        fun push(m: Float) {
            ss += (m * m).toDouble()
            ssN++
            if (ssN == window) {
                // Mean square to dB: a window of samples all at 0.1 gives 0.01, which is -20 dB.
                // The 1e-12 floor turns digital silence into -120 dB instead of log10(0).
                silence += (10 * log10(max(ss / window, 1e-12))).toFloat()
                ss = 0.0
                ssN = 0
            }
            // Clamped to [-1, 1] first so out-of-range float PCM cannot wrap when scaled; 1.0 maps
            // to 32767 and -1.0 to -32767.
            samples[sn++] = (m.coerceIn(-1f, 1f) * 32767).toInt().toShort()
            if (sn == samples.size) flush()
        }

        val info = MediaCodec.BufferInfo()
        val durationUs = runCatching { extractor.getTrackFormat(trackIndex).getLong(MediaFormat.KEY_DURATION) }.getOrDefault(0L)
        /**
         * For an open-ended slice the length comes from the track duration; if that is unknown it
         * is 0, and the loop sends no intermediate progress.
         */
        val sliceLengthUs = if (endUs == Long.MAX_VALUE) (durationUs - startUs).coerceAtLeast(0L) else endUs - startUs
        /**
         * Media time of the last progress report; reports come at most once per 2 s of decoded
         * audio.
         */
        var lastProgressUs = 0L
        var inputDone = false
        var outputDone = false
        /**
         * Resampler state carried across output buffers: pendingMono is the previous input frame,
         * and pendingFrac is the position of the next 16 kHz sample between it (0) and the current
         * frame (1).
         */
        var pendingMono = 0f
        var pendingFrac = 0.0
        try {
            while (!outputDone) {
                // Checked once per loop turn; the throw passes through the finally block, which
                // releases the codec, extractor and recognizer.
                if (isStopped()) throw StoppedException()
                if (!inputDone) {
                    // Both dequeue calls wait at most 10 ms, so the loop keeps alternating input
                    // and output and keeps checking isStopped.
                    val inIndex = decoder.dequeueInputBuffer(10_000)
                    if (inIndex >= 0) {
                        val inBuf = decoder.getInputBuffer(inIndex)!!
                        val size = extractor.readSampleData(inBuf, 0)
                        // Input ends at the end of the file or at the first sample at or past
                        // endUs. An empty buffer flagged end-of-stream lets the decoder drain and
                        // flag its last output.
                        if (size < 0 || extractor.sampleTime >= endUs) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = decoder.dequeueOutputBuffer(info, 10_000)
                // The new format decides how the bytes below are read: as float PCM when the
                // encoding says so, otherwise as 16-bit.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val out = decoder.outputFormat
                    rate = out.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = out.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    floatPcm = out.containsKey(MediaFormat.KEY_PCM_ENCODING) &&
                        out.getInteger(MediaFormat.KEY_PCM_ENCODING) == android.media.AudioFormat.ENCODING_PCM_FLOAT
                } else if (outIndex >= 0) {
                    val eos = (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    // The seek may land well before startUs; output earlier than 30 ms before the
                    // start is discarded but still released below.
                    if (info.size > 0 && info.presentationTimeUs >= startUs - 30_000) {
                        if (sliceStart < 0) sliceStart = info.presentationTimeUs / 1_000_000.0
                        val buf = decoder.getOutputBuffer(outIndex)!!
                        buf.position(info.offset)
                        buf.limit(info.offset + info.size)
                        // Decoded PCM is in native byte order; the views below read shorts or
                        // floats from the buffer's position to its limit.
                        val le = buf.order(ByteOrder.nativeOrder())
                        val sp = if (floatPcm) null else le.asShortBuffer()
                        val fp = if (floatPcm) le.asFloatBuffer() else null
                        val total = sp?.remaining() ?: fp!!.remaining()
                        // Samples are interleaved, so frame f, channel c sits at f * channels + c.
                        // The channels are averaged, and 16-bit values are divided by 32768 to
                        // match float PCM's range.
                        val frames = total / channels
                        // For 44.1 kHz the hop is 2.75625, about one output per 2.76 input frames;
                        // for 8 kHz it is 0.5, two outputs per frame.
                        val step = rate.toDouble() / 16000 // resample hop: >1 downsample, <1 upsample
                        for (f in 0 until frames) {
                            var sum = 0f
                            for (c in 0 until channels) {
                                val idx = f * channels + c
                                sum += sp?.get(idx)?.let { it / 32768f } ?: fp!!.get(idx)
                            }
                            val mono = sum / channels
                            // Linear interpolation between the previous and the current frame.
                            while (pendingFrac < 1.0) {
                                // Worked for step 0.5 with pendingFrac 0: the loop pushes the
                                // previous frame, then the midpoint, stops at 1.0 and carries 0.0.
                                // For step 2.75625, a leftover of 1.756 skips this frame and
                                // carries 0.756 to the next. The very first frame interpolates
                                // from a pendingMono of 0.
                                push((mono - pendingMono) * pendingFrac.toFloat() + pendingMono)
                                pendingFrac += step
                            }
                            // Moves the position into the next frame's interval.
                            pendingFrac -= 1.0
                            pendingMono = mono
                        }
                        if (sliceLengthUs > 0 && info.presentationTimeUs - lastProgressUs > 2_000_000L) {
                            lastProgressUs = info.presentationTimeUs
                            // Fraction of the slice covered so far, capped at 1.0.
                            onProgress(((info.presentationTimeUs - startUs).toDouble() / sliceLengthUs).coerceAtMost(1.0))
                        }
                    }
                    // Every output buffer, whether empty or skipped, is handed back so the codec
                    // can reuse it.
                    decoder.releaseOutputBuffer(outIndex, false)
                    if (eos) outputDone = true
                }
            }
            // After end of stream the leftover samples go to the recognizer, and finalResult
            // yields the last open utterance. A trailing partial 20 ms window is not added to the
            // profile.
            flush()
            if (recognizer != null) lines += words(recognizer.finalResult, sliceStart)
            onProgress(1.0)
        } finally {
            // stop() is wrapped so that a failure there still lets the releases run.
            runCatching { decoder.stop() }
            decoder.release()
            extractor.release()
            recognizer?.close()
        }
        /**
         * If no buffer was kept, sliceStart is still -1 and the offset becomes 0.
         */
        return Part(max(0.0, sliceStart), lines, silence.toFloatArray())
    }

    /**
     * Decodes one slice as [decodePart] does, on the calling pool thread (see
     * [AudioPassDecodeCallable]): [levels] holds each slice's progress in its [slot], and [onLevel]
     * gets the slices' mean under the step this pass stands for, "Transcribing on this phone"
     * with a [model], else "Preparing audio".
     */
    fun scan(
        file: File, trackIndex: Int, startUs: Long, endUs: Long, model: Model?, isStopped: () -> Boolean,
        levels: DoubleArray, slot: Int, onLevel: (String, Double) -> Unit,
    ): Part {
        val step = if (model != null) "Transcribing on this phone" else "Preparing audio"
        return AudioPassDecodeCallable(file, trackIndex, startUs, endUs, model, isStopped, levels, slot) { onLevel(step, it) }.call()
    }

    // Cut points: stretches quieter than [noise], at least ~0.3 s long, as (start, end) spans.
    fun silences(silence: FloatArray, offset: Double, noise: Float): ArrayList<Span> {
        val frames = (0.300 / 0.02).toInt()
        val out = ArrayList<Span>()
        var start = -1
        for (i in silence.indices) {
            if (silence[i] < noise) {
                if (start < 0) start = i
            } else if (start >= 0) {
                // A quiet run from window 100 up to a loud window 120 yields Span(offset + 2.0,
                // offset + 2.4). The comparison is strict, so a window exactly at noise ends a
                // run.
                if (i - start >= frames) out += Span(offset + start * 0.02, offset + i * 0.02)
                start = -1
            }
        }
        // A quiet run that reaches the end of the profile closes at the profile's end.
        if (start >= 0 && silence.size - start >= frames) out += Span(offset + start * 0.02, offset + silence.size * 0.02)
        return out
    }

    // Silence threshold: 12 dB above the 10th-percentile level, clamped to [-60, -35] dB.
    fun threshold(silence: FloatArray): Float {
        // Under 50 windows (1 s), the fixed floor of -60 dB is used.
        if (silence.size < 50) return -60f
        val sorted = silence.copyOf().apply { sort() }
        // Index size / 10 picks the 10th percentile, so for 500 windows it is the 51st quietest. A
        // value of -70 dB gives -58; a value of -40 dB gives -28, which is clamped to -35.
        val quiet = sorted[sorted.size / 10]
        return min(-35f, max(-60f, quiet + 12f))
    }

    // Vosk result JSON -> lines of at most 20 words spanning at most 10 s, shifted by [offset]
    // (clamped to >= 0).
    fun words(json: String, offset: Double): List<Line> {
        val shift = max(0.0, offset)
        val words = runCatching {
            // Unparsable JSON, or a result without a "result" array, gives no lines.
            Json.parseToJsonElement(json).jsonObject["result"]?.jsonArray
        }.getOrNull() ?: return emptyList()
        val out = ArrayList<Line>()
        val cur = StringBuilder()
        var t0 = -1.0
        var t1 = 0.0
        var count = 0
        for (el in words) {
            val o = el.jsonObject
            // A word without a numeric start is skipped; a missing end falls back to the start.
            val s = o["start"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: continue
            val e = o["end"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: s
            val w = o["word"]?.jsonPrimitive?.content ?: continue
            // Take words starting at 0, 4 and 11 s: the third starts more than 10 s after the
            // line's first, so the first two form one line and a new one begins. The limit is
            // checked on starts, and a line ends at its last word's end.
            if (t0 >= 0 && (count >= 20 || s - t0 > 10.0)) {
                out += Line(shift + t0, shift + t1, cur.toString())
                cur.clear(); count = 0; t0 = -1.0
            }
            if (t0 < 0) t0 = s
            if (cur.isNotEmpty()) cur.append(' ')
            cur.append(w)
            count++
            t1 = e
        }
        if (t0 >= 0) out += Line(shift + t0, shift + t1, cur.toString())
        return out
    }

    /**
     * The one cached model and the fast setting it was loaded with; both are set together only
     * after a load succeeds.
     */
    private var model: Model? = null
    private var modelFast: Boolean? = null

    // Thread priority applied to decode workers.
    @Volatile
    internal var workerPriority: Int = 0

    // Thread ids of the decode workers currently running.
    internal val workerTids: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    // Loads the speech model, reusing the cached one while the speed setting is unchanged;
    // otherwise the old one is closed and a fresh one is loaded with rewritten decoder settings.
    suspend fun loadModel(context: Context, fast: Boolean): Model {
        // With the same speed setting, the cached model is returned without touching disk.
        model?.let { if (modelFast == fast) return it }
        LibVosk.setLogLevel(LogLevel.WARNINGS)
        // Bridges unpack's callbacks into the coroutine. Success resumes with the model. Failure
        // resumes with an IOException whose message is localised when Words.resources is set, and
        // otherwise built from the English template with the error's message.
        val unpacked = suspendCancellableCoroutine<Model> { cont ->
            StorageService.unpack(context, "model-en-us", "model", { m -> cont.resume(m) }) {
                val args = arrayOf<Any>(it.message.toString())
                val resources = Words.resources
                val message = if (resources == null) {
                    val template = Words.English.strings[Words.English.names[R.string.work_error_speech_model]]
                    Words.English.format(args, template ?: "")
                } else {
                    resources.getString(R.string.work_error_speech_model, *args)
                }
                cont.resumeWithException(IOException(message))
            }
        }
        // The unpacked model is closed at once; the one returned is loaded afresh from disk after
        // model.conf is rewritten below.
        unpacked.close()
        // The previous cached model is closed before its replacement is loaded.
        model?.close()
        model = null
        // StorageService.unpack puts the model under external files; use its "model-en-us"
        // subfolder when that holds the configuration.
        val external = File(context.getExternalFilesDir(null), "model")
        val target = File(external, "model-en-us").takeIf { File(it, "conf").isDirectory } ?: external
        // Decoder settings; the fast variant uses fewer active states and narrower beams.
        File(target, "conf/model.conf").writeText(buildString {
            appendLine("--min-active=200")
            appendLine(if (fast) "--max-active=1500" else "--max-active=3000")
            appendLine(if (fast) "--beam=7.5" else "--beam=10.0")
            appendLine(if (fast) "--lattice-beam=1.5" else "--lattice-beam=2.0")
            appendLine("--acoustic-scale=1.0")
            appendLine("--frame-subsampling-factor=3")
            appendLine("--endpoint.silence-phones=1:2:3:4:5:6:7:8:9:10")
            appendLine("--endpoint.rule2.min-trailing-silence=0.5")
            appendLine("--endpoint.rule3.min-trailing-silence=0.75")
            appendLine("--endpoint.rule4.min-trailing-silence=1.0")
        })
        val m = Model(target.absolutePath)
        model = m
        modelFast = fast
        return m
    }
}
