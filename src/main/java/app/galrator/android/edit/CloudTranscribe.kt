/*
 * Holds the value types passed between stages of chunked audio processing, plus a writer that
 * turns audio into compressed chunk files. A ChunkWriter configures and starts its encoder as soon
 * as it is built. Callers feed it input and call drain(false) to move ready output into the muxer.
 * They end with finish(), which flushes and releases. The muxer cannot take samples until the
 * encoder reports its output format, so drain adds the track and starts the muxer at that point,
 * and the started flag gates every write. release() may be called alone to abandon a file.
 */
package app.galrator.android.edit

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import app.galrator.android.model.Line
import app.galrator.android.model.Pause
import app.galrator.android.model.Span
import app.galrator.android.model.TimedWord
import java.io.File

object CloudTranscribe {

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
