/*
 * Turns an audio file into chunks of 16 kHz mono samples and sends those chunks for transcription,
 * or sends chunks that were already sliced. In the decode path, a MediaExtractor feeds a
 * MediaCodec decoder on the Default dispatcher. Each decoded buffer is mixed to mono and
 * resampled, and each sample is handed to `push` together with shared level, staging and
 * chunk state. `flushPcm` then writes out whatever is still staged. The transcription
 * phase starts one IO coroutine per chunk, gated by a semaphore, and awaits them in chunk order.
 */
package app.galrator.android.edit

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.galrator.android.Words
import app.galrator.android.feeds.StoppedException
import app.galrator.android.model.EditState
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R
import java.io.File
import java.io.IOException
import java.nio.ByteOrder
import kotlin.jvm.internal.Ref
import kotlin.math.log10
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

// Transcribes the pre-sliced chunks when there are any; otherwise the original
// is decoded into chunks first. Returns the heard chunks, the preparation (null
// when sliced) and the chunk count.
internal suspend fun CoroutineScope.processResult(
    sliced: CloudTranscribe.Sliced?, file: File, id: String,
    status: (EditState) -> Unit,
    stepName: Ref.ObjectRef<String>, stepStart: Ref.LongRef, lastUpdate: Ref.LongRef,
    dir: File, stopped: () -> Boolean, settings: Settings,
    language: String,
): Triple<List<CloudTranscribe.Heard>, CloudTranscribe.Prepared?, Int> {
    // Decoding runs only when no pre-sliced chunks were given, so the preparation is null whenever
    // sliced is non-null.
    val prepared = if (sliced != null) null else {
        EditRunner.setState(id, EditState("running", "Preparing audio", 0.0), status)
        stepName.element = "Preparing audio"
        stepStart.element = System.currentTimeMillis()
        withContext(Dispatchers.Default) {
            // The chunk directory is wiped and recreated so files from an earlier run cannot mix
            // into the new chunk list.
            dir.deleteRecursively().also { dir.mkdirs() }
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(file.path)
            } catch (e: Throwable) {
                extractor.release()
                throw e
            }
            fun audioTrack(): Int? {
                for (i in 0 until extractor.trackCount) {
                    val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)
                    if (mime != null && mime.startsWith("audio/")) return i
                }
                return null
            }
            // With no audio track, the extractor is released before an IOException is thrown, and
            // the message comes from the built-in English table when no resources are loaded.
            val track = audioTrack() ?: run {
                extractor.release()
                val resources = Words.resources
                val message = if (resources == null) {
                    Words.English.format(
                        emptyArray<Any>(),
                        Words.English.names[R.string.work_error_no_audio]
                            ?.let { Words.English.strings[it] } ?: "",
                    )
                } else {
                    resources.getString(R.string.work_error_no_audio)
                }
                throw IOException(message)
            }
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            // A missing duration becomes 0, which turns off progress reports and the level-list
            // size estimate.
            val durUs = if (format.containsKey(MediaFormat.KEY_DURATION))
                format.getLong(MediaFormat.KEY_DURATION) else 0L
            val codec = try {
                MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            } catch (e: Throwable) {
                extractor.release()
                throw e
            }

            try {
                codec.configure(format, null, null, 0)
                codec.start()
            } catch (e: Throwable) {
                codec.release()
                extractor.release()
                throw e
            }
            val chunks = ArrayList<CloudTranscribe.Chunk>()
            // The initial capacity is one slot per 20000 µs of duration plus 16, so a 60 s file
            // reserves 3016; it is only a hint, and the list still grows if needed.
            val levels = ArrayList<Float>(if (durUs > 0) (durUs / 20000).toInt() + 16 else 4096)
            val levelSum = Ref.DoubleRef()
            val levelCount = Ref.IntRef()
            // Resample to 16 kHz mono inline by linear interpolation between
            // consecutive frames. The advertised rate is only a first guess;
            // the decoder's real output format replaces it below.
            var outRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val total = Ref.LongRef()
            val spillWriter = Ref.ObjectRef<CloudTranscribe.ChunkWriter?>()
            val staged = ShortArray(4096)
            val stagedFill = Ref.IntRef()
            // Progress ticks every ~3 s of decoded output, not per buffer.
            var progressFed = 0L
            var smPrev = 0f
            var inDone = false
            var outDone = false
            var floatOut = false
            // smPos is the fractional position of the next output sample between smPrev and the
            // current frame, and it carries across buffers so resampling stays continuous.
            var smPos = 0.0
            try {
                while (!outDone) {
                    // The stop check runs once per loop pass, and the thrown exception goes
                    // through the catch below so the codec and extractor are still released.
                    if (stopped()) throw StoppedException()
                    if (!inDone) {
                        // Both dequeue calls wait at most 10 ms, so the loop keeps alternating
                        // between feeding input and draining output.
                        val inIndex = codec.dequeueInputBuffer(10_000)
                        if (inIndex >= 0) {
                            val inBuf = codec.getInputBuffer(inIndex)!!
                            val size = extractor.readSampleData(inBuf, 0)
                            // A negative size means the extractor is exhausted, so an empty buffer
                            // carrying the end-of-stream flag is queued and input feeding stops.
                            if (size < 0) {
                                codec.queueInputBuffer(
                                    inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                )
                                inDone = true
                            } else {
                                codec.queueInputBuffer(
                                    inIndex, 0, size, extractor.sampleTime, 0
                                )
                                extractor.advance()
                            }
                        }
                    }
                    val outInfo = MediaCodec.BufferInfo()
                    val outIndex = codec.dequeueOutputBuffer(outInfo, 10_000)
                    when {
                        // The decoder's actual rate, channel count and sample encoding replace the
                        // guesses, and every later buffer is read with them; other negative
                        // indices fall through and the loop retries.
                        outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                            val out = codec.outputFormat
                            outRate = out.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                            channels = out.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                            floatOut = out.containsKey(MediaFormat.KEY_PCM_ENCODING) &&
                                out.getInteger(MediaFormat.KEY_PCM_ENCODING) ==
                                AudioFormat.ENCODING_PCM_FLOAT
                        }
                        outIndex >= 0 -> {
                            val buf = codec.getOutputBuffer(outIndex)!!
                            // Position and limit restrict the view to the valid bytes the decoder
                            // reported for this buffer.
                            buf.position(outInfo.offset)
                            buf.limit(outInfo.offset + outInfo.size)
                            buf.order(ByteOrder.nativeOrder())
                            // Float PCM output is read as floats, 16-bit output as shorts.
                            val shorts = if (floatOut) null else buf.asShortBuffer()
                            val floats = if (floatOut) buf.asFloatBuffer() else null
                            val total16 = shorts?.remaining() ?: floats!!.remaining()
                            // Samples are interleaved, so 4096 stereo samples give 2048 frames.
                            val frames = total16 / channels
                            val step = outRate.toDouble() / 16000
                            for (i in 0 until frames) {
                                var sum = 0f
                                for (c in 0 until channels)
                                    // Shorts are scaled by 1/32768 into the same -1..1 range as
                                    // float output before the channels are averaged.
                                    sum += shorts?.get(i * channels + c)?.let { it / 32768f }
                                        ?: floats!!.get(i * channels + c)
                                val s = sum / channels
                                // Each frame emits an output sample for every step position that
                                // falls before it, so a step of 3 (48 kHz input) emits about one
                                // sample per three frames, and a step of 0.5 (8 kHz input) emits
                                // two per frame.
                                while (smPos < 1.0) {
                                    // This interpolates linearly from the previous frame, so with
                                    // smPrev 0.2, s 0.6 and smPos 0.5 the value pushed is 0.4.
                                    val v = (s - smPrev) * smPos.toFloat() + smPrev
                                    push(
                                        levelSum, levelCount, levels, total, true,
                                        staged, stagedFill, spillWriter, dir, chunks, v,
                                    )
                                    smPos += step
                                }
                                // Only the fractional overshoot is kept: a position of 1.75
                                // becomes 0.75 for the next frame.
                                smPos -= 1.0
                                smPrev = s
                            }
                            codec.releaseOutputBuffer(outIndex, false)
                            if (outInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outDone = true
                            // Progress is reported at most once per 3 s of presentation time and
                            // capped at 1.0, so 9.2 s into a 60 s file reports about 0.153.
                            if (durUs > 0 && outInfo.presentationTimeUs - progressFed > 3_000_000) {
                                progressFed = outInfo.presentationTimeUs
                                EditRunner.processProgress(
                                    stepName, stepStart, lastUpdate, id, status, "Preparing audio",
                                    minOf(1.0, outInfo.presentationTimeUs.toDouble() / durUs)
                                )
                            }
                        }
                    }
                }
                // Samples still staged after the last buffer are written out before the writer is
                // finished.
                flushPcm(stagedFill, spillWriter, dir, chunks, staged, total)
                spillWriter.element?.finish()
            } catch (e: Throwable) {
                try { codec.stop() } catch (_: Throwable) {}
                codec.release()
                extractor.release()
                spillWriter.element?.release()
                throw e
            }
            // The success path repeats the catch block's cleanup, so both paths release the codec,
            // extractor and writer.
            try { codec.stop() } catch (_: Throwable) {}
            codec.release()
            extractor.release()
            spillWriter.element?.release()

            val levelArray = levels.toFloatArray()
            // Silences are found in the level series using a threshold derived from that same
            // series.
            val silences = AudioPass.silences(levelArray, 0.0, AudioPass.threshold(levelArray))
            CloudTranscribe.Prepared(
                // Prefer the container's duration; the decoded length only
                // backs it when the container omits it.
                if (durUs > 0) durUs / 1_000_000.0
                else total.element / 16000.0,
                // Drop zero-length chunks.
                chunks.filterTo(ArrayList()) { it.file.length() > 0L },
                silences,
            )
        }
    }
    // The non-null assertion holds because prepared is built exactly when sliced is null.
    val chunks = sliced?.chunks ?: prepared!!.chunks

    val limit = Semaphore(3)
    val done = Ref.IntRef()
    EditRunner.setState(id, EditState("running", "Transcribing with Groq", 0.0), status)
    // One coroutine is started per chunk right away, and the semaphore decides when each one
    // actually runs.
    val heardList = chunks.map { chunk -> async(Dispatchers.IO) {
        // At most three chunks are transcribed at once. Stop is checked after a permit is taken
        // (CloudTranscribe.transcribe checks first), so chunks still waiting in line do not start
        // once a stop is requested.
        transcribeChunk(limit, settings, chunk, language, stopped, id, done, chunks, status, this@processResult)
    } }
    // Results are awaited in chunk order, so heard lines up with chunks, and the first failure
    // found is rethrown here.
    val heard = heardList.map { it.await() }
    return Triple(heard, prepared, chunks.size)
}

/** Seconds of audio in each chunk file of the decode path, as in the MP3 slicing. */
private const val CHUNK_SECONDS = 600

/**
 * Takes one 16 kHz sample [v]: adds it to the 20 ms level being summed in [levelSum]/[levelCount]
 * (appended to [levels] in dB when full) and counts it in [total]. When [stage] is set it is also
 * staged as 16-bit PCM in [staged]/[stagedFill], which [flushPcm] writes out when full.
 */
private fun push(
    levelSum: Ref.DoubleRef, levelCount: Ref.IntRef, levels: ArrayList<Float>, total: Ref.LongRef,
    stage: Boolean, staged: ShortArray, stagedFill: Ref.IntRef,
    spillWriter: Ref.ObjectRef<CloudTranscribe.ChunkWriter?>, dir: File,
    chunks: ArrayList<CloudTranscribe.Chunk>, v: Float,
) {
    levelSum.element += (v * v).toDouble()
    // 320 samples are 20 ms at 16 kHz; the mean square goes to dB as in AudioPass, with silence
    // floored at -120 dB.
    if (++levelCount.element == 320) {
        levels += (10 * log10(max(levelSum.element / 320, 1e-12))).toFloat()
        levelSum.element = 0.0
        levelCount.element = 0
    }
    total.element++
    if (!stage) return
    staged[stagedFill.element++] = (v.coerceIn(-1f, 1f) * 32767).toInt().toShort()
    if (stagedFill.element == staged.size) flushPcm(stagedFill, spillWriter, dir, chunks, staged, total)
}

/**
 * Hands the staged samples to the chunk file's encoder. A new chunk file (chunk-N.m4a in [dir],
 * listed in [chunks] with its start time) begins with the first samples and whenever the current
 * one holds [CHUNK_SECONDS]; the full one is finished first.
 */
private fun flushPcm(
    stagedFill: Ref.IntRef, spillWriter: Ref.ObjectRef<CloudTranscribe.ChunkWriter?>, dir: File,
    chunks: ArrayList<CloudTranscribe.Chunk>, staged: ShortArray, total: Ref.LongRef,
) {
    if (stagedFill.element == 0) return
    val current = spillWriter.element
    if (current == null || current.samples >= CHUNK_SECONDS * 16000L) {
        current?.finish()
        val file = File(dir, "chunk-${chunks.size}.m4a")
        spillWriter.element = CloudTranscribe.ChunkWriter(file)
        // The staged samples are the last ones counted in total, so the chunk starts where they do.
        chunks += CloudTranscribe.Chunk(file, (total.element - stagedFill.element) / 16000.0)
    }
    val writer = spillWriter.element!!
    var at = 0
    while (at < stagedFill.element) {
        val index = writer.encoder.dequeueInputBuffer(10_000L)
        // With no input slot free, moving the encoder's output along frees one.
        if (index < 0) { writer.drain(false); continue }
        val buf = writer.encoder.getInputBuffer(index)!!.order(ByteOrder.nativeOrder())
        val n = minOf(stagedFill.element - at, buf.remaining() / 2)
        buf.asShortBuffer().put(staged, at, n)
        writer.encoder.queueInputBuffer(index, 0, n * 2, writer.samples * 1_000_000L / 16000, 0)
        writer.samples += n
        at += n
        writer.drain(false)
    }
    stagedFill.element = 0
}
