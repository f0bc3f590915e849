/*
 * Media3 audio processor whose queueInput either copies buffers unchanged or, while on is set and
 * a curve exists, rewrites every 16-bit frame. onConfigure accepts only 16-bit PCM and builds the
 * curve for the sample rate. onFlush zeroes the envelope, and onReset drops the curve, so nothing
 * is boosted until the next configure. on is volatile so that a change made on another thread is
 * seen.
 */
package app.galrator.android.play

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi

import java.nio.ByteBuffer

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max

/** Voice boost on 16-bit PCM: a peak envelope drives a gain curve that lifts quiet speech and
 * tames loud parts, followed by a soft ceiling above 0.8. When off, audio passes through unchanged. */
@OptIn(UnstableApi::class)
class VoiceBoostProcessor : BaseAudioProcessor() {
    @Volatile var on = false
    private var curve: BoostCurve? = null
    private var channels = 0
    private var wasOn = false   // edge-detect so switching on restarts the envelope

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        // Returning NOT_SET leaves the processor inactive for other encodings.
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) return AudioProcessor.AudioFormat.NOT_SET
        // Guards against a zero channel count, which would make the frame loop never consume
        // input.
        channels = max(1, inputAudioFormat.channelCount)
        curve = BoostCurve(inputAudioFormat.sampleRate)
        return inputAudioFormat
    }

    override fun onFlush() { curve?.level = 0f }   // e.g. on seek: reset the envelope
    override fun onReset() { curve = null }

    override fun queueInput(inputBuffer: ByteBuffer) {
        val remaining = inputBuffer.remaining()
        if (remaining == 0) return
        val out = replaceOutputBuffer(remaining)
        val c = curve
        val applying = on && c != null
        if (applying && !wasOn) c.level = 0f   // entering the effect: envelope starts from zero
        wasOn = applying
        if (!applying) {
            out.put(inputBuffer)   // untouched pass-through, bit-identical
        } else {
            val frame = FloatArray(channels)
            while (inputBuffer.remaining() >= 2 * channels) {
                var peak = 0f
                for (ch in 0 until channels) {
                    // Each getShort consumes two bytes; dividing by 32768 maps the sample into
                    // [-1, 1).
                    frame[ch] = inputBuffer.short / 32768f
                    if (abs(frame[ch]) > peak) peak = abs(frame[ch])
                }
                // peak envelope: attack coefficient while rising, release while falling
                val target = if (peak > c.level) c.attack else c.release
                // One-pole smoothing: the closer the coefficient is to 1, the more slowly the
                // level follows the peak.
                c.level = (1f - target) * peak + c.level * target
                // Levels under 1e-5 skip the curve, which avoids taking ln of zero.
                val gain = if (c.level < 1e-5f) 1f else {
                    val dbfs = (ln(c.level.toDouble()) * 8.685889638065035).toFloat()   // 20 / ln 10
                    // The lift ramps from 0 dB at -63 dBFS to 13 dB at -48 dBFS, and loses two
                    // thirds of any excess over -26 dBFS. For example, at level 0.1 (-20 dBFS) the
                    // lift is 13 - 4 = 9 dB, which gives a gain of about 2.82.
                    val lift = (if (dbfs >= -48f) 13f else if (dbfs <= -63f) 0f else (dbfs + 63f) * 13f / 15f) -
                        (if (dbfs > -26f) (dbfs + 26f) * 0.6666666f else 0f)
                    exp(lift * 2.302585092994046 / 20.0).toFloat()   // dB to linear, ln 10
                }
                for (ch in 0 until channels) {
                    var x = frame[ch] * gain
                    // soft ceiling: q/(1+q) knee above 0.8 so a boosted peak never clips
                    val a = abs(x)
                    if (a > 0.8f) {
                        // Example: a = 0.9 gives q ≈ 0.714 and an output of about 0.858. As a
                        // grows, the output approaches 0.94, so the short conversion cannot
                        // overflow.
                        val q = (a - 0.8f) / 0.13999999f
                        x = if (x < 0f) -(0.8f + 0.13999999f * (q / (1f + q))) else (0.8f + 0.13999999f * (q / (1f + q)))
                    }
                    out.putShort((x * 32767f).toInt().toShort())
                }
            }
            while (inputBuffer.hasRemaining()) out.put(inputBuffer.get())   // leftover bytes of a partial frame pass through
        }
        // flip makes the written bytes readable by the next stage.
        out.flip()
    }
}
