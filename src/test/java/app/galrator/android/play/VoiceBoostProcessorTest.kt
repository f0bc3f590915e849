/*
 * VoiceBoostProcessor on 16-bit PCM: off it passes audio through untouched; on it lifts quiet
 * speech and keeps loud peaks under its soft ceiling; other encodings leave it inactive.
 */
package app.galrator.android.play

import android.app.Application
import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor.AudioFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceBoostProcessorTest {
    /** 0.1 s at 0.05 of full scale, then 0.1 s at 0.95, mono at 44.1 kHz. */
    private val input = ShortArray(8820) { (if (it < 4410) 0.05f * 32767 else 0.95f * 32767).toInt().toShort() }

    private fun run(on: Boolean): ShortArray {
        val p = VoiceBoostProcessor()
        p.on = on
        p.configure(AudioFormat(44100, 1, C.ENCODING_PCM_16BIT))
        p.flush()
        val buf = ByteBuffer.allocateDirect(input.size * 2).order(ByteOrder.nativeOrder())
        buf.asShortBuffer().put(input)
        p.queueInput(buf)
        val out = p.output.order(ByteOrder.nativeOrder()).asShortBuffer()
        return ShortArray(out.remaining()).also { out.get(it) }
    }

    @Test
    fun offPassesAudioThroughUnchanged() {
        assertTrue(input.contentEquals(run(false)))
    }

    @Test
    fun onLiftsQuietSpeechAndKeepsPeaksUnderTheCeiling() {
        val out = run(true)
        assertEquals(input.size, out.size)
        // -26 dBFS is lifted by the full 13 dB, about 4.5 times.
        assertTrue(out[4000] > input[4000] * 4)
        assertTrue(out.all { kotlin.math.abs(it.toInt()) < 0.94f * 32767 })
    }

    @Test
    fun otherEncodingsLeaveItInactive() {
        val p = VoiceBoostProcessor()
        p.configure(AudioFormat(44100, 1, C.ENCODING_PCM_FLOAT))
        assertFalse(p.isActive)
    }
}
