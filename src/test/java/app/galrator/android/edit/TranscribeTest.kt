/*
 * Transcription with spoken audio made at test time (espeak-ng, sox): the Groq path cuts a long
 * MP3 into pieces and hears them through the Groq stand-in, waits out the free limit (the edit's
 * step saying so) and fails on a wrong key, and decodes other files into 16 kHz chunk files; the on-device path loads the
 * model from the assets, decodes PCM through Robolectric's media shadows into the Vosk stand-in
 * and finds the silences.
 */
package app.galrator.android.edit

import android.app.Application
import android.media.MediaFormat
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.feeds.StoppedException
import app.galrator.android.model.EditState
import app.galrator.android.model.Line
import app.galrator.android.model.Settings
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import stubs.GroqServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TranscribeTest {
    private val dir: File = Files.createTempDirectory("transcribe").toFile()

    @After
    fun clean() {
        dir.deleteRecursively()
    }

    private fun sh(vararg command: String) {
        val p = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        assertEquals(out, 0, p.waitFor())
    }

    /** [text] spoken into [out] (16 kHz mono, WAV or MP3 by its name), after [lead] s of silence, [length] s long in all. */
    private fun speak(text: String, out: File, lead: Double, length: Double): File {
        val raw = File(dir, "raw.wav")
        sh("espeak-ng", "-v", "en-us+klatt", "-s", "140", "-w", raw.path, text)
        sh("sox", raw.path, "-r", "16000", "-c", "1", out.path, "pad", "$lead", "$length", "trim", "0", "$length")
        return out
    }

    /**
     * The share of [texts]' words found among the words of [lines]. pocketsphinx hears espeak's
     * voice (whose noise differs from run to run) only fairly, so tests ask for a loose match.
     */
    private fun heard(texts: List<String>, lines: List<Line>): Double {
        val words = lines.flatMap { it.text.lowercase().split(Regex("\\W+")) }.toSet()
        val spoken = texts.flatMap { it.split(" ") }
        return spoken.count { it in words }.toDouble() / spoken.size
    }

    private val phrases = listOf("this is a test of the system", "we went to the market on a sunny morning",
        "the weather today is cold and windy")

    @Test
    fun groqHearsEachPieceOfALongMp3InOrder() = GroqServer().use { groq ->
        // Each phrase opens a piece: pocketsphinx hears speech after long digital silence badly.
        val parts = phrases.mapIndexed { i, text -> speak(text, File(dir, "p$i.wav"), 1.0, if (i < 2) 600.0 else 10.0).path }
        val mp3 = File(dir, "long.mp3")
        sh("sox", *parts.toTypedArray(), "-C", "64", mp3.path)
        val settings = Settings(ApplicationProvider.getApplicationContext())
        settings.update { copy(groqKey = GroqServer.KEY) }
        val states = mutableListOf<EditState>()

        val sliced = sliceToPieces(mp3, File(dir, "pieces"))!!
        assertEquals(listOf(0, 600, 1200), sliced.chunks.map { Math.round(it.offset / 10).toInt() * 10 })
        val (heard, prepared, count) = runBlocking {
            processResult(sliced, mp3, "ep", { synchronized(states) { states += it } }, Ref.ObjectRef(), Ref.LongRef(),
                Ref.LongRef(), File(dir, "pieces"), { false }, settings, "en")
        }
        assertNull(prepared)
        assertEquals(3, count)
        val lines = heard.flatMap { it.lines }
        assertEquals(lines.sortedBy { it.start }, lines)
        assertTrue(lines.all { it.start <= it.end })
        // Each piece's words stand on its own stretch of the whole file's timeline.
        assertTrue("$lines", phrases.indices.all { i -> lines.any { it.start >= i * 600.0 && it.end <= i * 600.0 + 10 } })
        assertTrue("$lines", heard(phrases, lines) >= 0.5)
        assertTrue(heard.flatMap { it.wordTimings }.zipWithNext().all { (a, b) -> a.start <= b.start })
        assertEquals(setOf("en"), groq.received.map { it["language"] }.toSet())
        assertEquals(EditState("running", "Transcribing with Groq", 1.0), states.last())
    }

    @Test
    fun freeLimitIsWaitedOutThenAStopEndsTheWait() = GroqServer().use { groq ->
        groq.perMinute = 1
        groq.minuteMillis = 6000
        val chunk = CloudTranscribe.Chunk(speak(phrases[0], File(dir, "a.mp3"), 0.3, 3.0), 5.0)
        CloudTranscribe.transcribe({ false }, chunk, {}, GroqServer.KEY, "en")
        val start = System.currentTimeMillis()
        val again = CloudTranscribe.transcribe({ false }, chunk, {}, GroqServer.KEY, "en")
        assertTrue(System.currentTimeMillis() - start >= 1500)
        assertEquals(3, groq.received.size)
        assertTrue(again.lines.isNotEmpty())
        assertTrue(again.lines.first().start >= 5.0)
        // A stop asked for during the wait ends it.
        val asked = System.currentTimeMillis()
        try {
            CloudTranscribe.transcribe({ System.currentTimeMillis() - asked > 300 }, chunk, {}, GroqServer.KEY, "en")
            fail()
        } catch (_: StoppedException) {
        }
        assertTrue(System.currentTimeMillis() - asked < 1500)
    }

    @Test
    fun whileTheFreeLimitHoldsAPieceTheStepSaysSoThenGoesBack() = GroqServer().use { groq ->
        groq.perMinute = 1
        groq.minuteMillis = 10_000
        val mp3 = speak(phrases[0], File(dir, "a.mp3"), 0.3, 3.0)
        val settings = Settings(ApplicationProvider.getApplicationContext())
        settings.update { copy(groqKey = GroqServer.KEY) }
        // The first piece spends the minute's one request; the edit's piece waits for the next.
        CloudTranscribe.transcribe({ false }, CloudTranscribe.Chunk(mp3, 0.0), {}, GroqServer.KEY, "en")
        val states = mutableListOf<EditState>()
        runBlocking {
            processResult(sliceToPieces(mp3, File(dir, "pieces")), mp3, "ep", { synchronized(states) { states += it } }, Ref.ObjectRef(),
                Ref.LongRef(), Ref.LongRef(), File(dir, "pieces"), { false }, settings, "en")
        }
        val waiting = states.indexOfFirst { it.step == "Waiting for Groq's free limit" }
        assertTrue("$states", waiting > 0)
        assertEquals(EditState("running", "Transcribing with Groq", 1.0), states.last())
    }

    @Test
    fun wrongKeyFailsWithGroqsMessageAndOtherFilesAreNotSliced() = GroqServer().use {
        val wav = speak(phrases[0], File(dir, "a.wav"), 0.3, 3.0)
        try {
            CloudTranscribe.transcribe({ false }, CloudTranscribe.Chunk(wav, 0.0), {}, "gsk_wrong", "en")
            fail()
        } catch (e: IOException) {
            assertTrue(e.message, e.message!!.contains("Invalid API Key"))
        }
        assertNull(sliceToPieces(wav, File(dir, "pieces")))
    }

    @Test
    fun otherFilesAreDecodedIntoA16kHzChunkFileEvery600Seconds() = GroqServer().use { groq ->
        // 1210 s of 8 kHz PCM, passed through shadow codecs: the "encoded" chunks hold the 16 kHz
        // 16-bit PCM itself, which the Groq stand-in then can't read.
        val file = File(dir, "episode.m4a").apply { writeText("audio") }
        val format = MediaFormat.createAudioFormat("audio/raw", 8000, 1)
        format.setLong(MediaFormat.KEY_DURATION, 1_210_000_000L)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(1210 * 8000 * 2))
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(8192, 8192) { input, out -> out.put(input) })
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(16384, 16384) { input, out -> out.put(input) })
        val settings = Settings(ApplicationProvider.getApplicationContext())
        settings.update { copy(groqKey = GroqServer.KEY) }
        val states = mutableListOf<EditState>()

        try {
            runBlocking {
                processResult(null, file, "ep", { synchronized(states) { states += it } }, Ref.ObjectRef(), Ref.LongRef(),
                    Ref.LongRef(), File(dir, "chunks"), { false }, settings, "en")
            }
            fail()
        } catch (e: IOException) {
            assertTrue(e.message, e.message!!.contains("could not process file"))
        }
        val sent = groq.received.sortedBy { it["file"] }
        assertEquals(listOf("chunk-0.m4a", "chunk-1.m4a", "chunk-2.m4a"), sent.map { it["file"] })
        // 32000 bytes a second: 16 kHz, 16 bits.
        assertEquals(listOf(600, 600, 10), sent.map { Math.round(it["bytes"]!!.toDouble() / 32000).toInt() })
        assertEquals("Preparing audio", states.first().step)
    }

    @Test
    fun deviceDecodesPcmHearsItAndFindsTheSilences() {
        // Two phrases 2.5 s apart, as 22.05 kHz PCM that the shadow extractor hands out and a
        // pass-through shadow decoder returns.
        val first = speak(phrases[0], File(dir, "a.wav"), 0.5, 4.0)
        val second = speak(phrases[2], File(dir, "b.wav"), 1.0, 4.0)
        val pcm = File(dir, "all.raw")
        sh("sox", first.path, second.path, "-r", "22050", "-t", "raw", "-e", "signed-integer", "-b", "16", "-L", pcm.path)
        val file = File(dir, "episode.mp3").apply { writeText("audio") }
        val format = MediaFormat.createAudioFormat("audio/raw", 22050, 1)
        format.setLong(MediaFormat.KEY_DURATION, 8_000_000L)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, pcm.readBytes())
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(8192, 8192) { input, out -> out.put(input) })
        val states = mutableListOf<EditState>()

        val result = runBlocking {
            val model = AudioPass.loadModel(ApplicationProvider.getApplicationContext(), true)
            processAudioSegments(file, model, { false }, Ref.ObjectRef(), Ref.LongRef(), Ref.LongRef(), "ep") {
                states += it as EditState
            }
        }
        assertEquals(8.0, result.duration, 0.01)
        assertEquals(result.transcript.sortedBy { it.start }, result.transcript)
        assertTrue("${result.transcript}", result.transcript.any { it.end < 4.0 } && result.transcript.any { it.start > 4.0 })
        assertTrue("${result.transcript}", heard(listOf(phrases[0], phrases[2]), result.transcript) >= 0.5)
        // The quiet between the phrases (from about 3 s to 5 s) is one of the silences.
        assertTrue("${result.silences}", result.silences.any { it.start < 4.0 && it.end > 4.8 })
        // The model was unpacked from the app's assets and set to the fast beams.
        val conf = File(ApplicationProvider.getApplicationContext<Application>().getExternalFilesDir(null), "model/conf/model.conf")
        assertTrue(conf.readText().contains("--beam=7.5"))
        assertEquals("Transcribing on this phone", states.last().step)
        assertEquals(1.0, states.last().progress, 0.0)
    }
}
