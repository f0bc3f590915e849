/*
 * Stand-in for Vosk's Recognizer (no Vosk model or library can be had here). It really recognises
 * the PCM it is fed: it gathers 16-bit mono samples into an utterance, ends the utterance at half a
 * second of quiet after speech (as Vosk's endpoint rule does) or at 30 s, and hands it as a WAV
 * file to Debian's pocketsphinx (pocketsphinx_continuous with the US English model). Its answers
 * have Vosk's JSON shape: {"result":[{"conf","end","start","word"}...],"text":"..."}, with times in
 * seconds from the first sample fed, and "result" only when setWords(true) was called. Only the
 * members that edit/AudioPass.kt calls are kept.
 */
package org.vosk

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlin.math.log10
import kotlin.math.max
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** Recognises speech in the samples fed at [sampleRate] with [model]. */
class Recognizer(private val model: Model, private val sampleRate: Float) : AutoCloseable {
    private var words = false

    /** The current utterance's samples; [fill] are used. */
    private var utterance = ShortArray(16000 * 4)
    private var fill = 0

    /** Samples fed before the current utterance, for its words' times. */
    private var before = 0L

    /** Whether the utterance holds speech yet, and how many samples of quiet end it. */
    private var speech = false
    private var quiet = 0

    /** The answer of the last utterance ended by [acceptWaveForm]. */
    private var last = answer(emptyList())

    private val window = max(1, (sampleRate * 0.02f).toInt())
    private var windowSum = 0.0
    private var windowFill = 0

    /** When set, results carry each word with its start, end and confidence. */
    fun setWords(words: Boolean) {
        this.words = words
    }

    /**
     * Feeds [length] samples of [data]; true when an utterance ended, whose words [getResult]
     * then gives.
     */
    fun acceptWaveForm(data: ShortArray, length: Int): Boolean {
        for (i in 0 until length) {
            if (fill == utterance.size) utterance = utterance.copyOf(fill * 2)
            utterance[fill++] = data[i]
            val v = data[i] / 32768.0
            windowSum += v * v
            if (++windowFill == window) {
                // Speech is a 20 ms window louder than -40 dB; quiet before any speech is dropped
                // down to its last 0.3 s so the utterance starts near the speech.
                val loud = 10 * log10(max(windowSum / window, 1e-12)) > -40
                windowSum = 0.0
                windowFill = 0
                if (loud) { speech = true; quiet = 0 } else quiet += window
                if (!speech && fill > sampleRate * 0.3f) drop(fill - (sampleRate * 0.3f).toInt())
            }
        }
        if (!speech || (quiet < sampleRate * 0.5f && fill < sampleRate * 30)) return false
        last = answer(decode())
        return true
    }

    /** The words of the utterance that [acceptWaveForm] ended last. */
    val result: String get() = last

    /** The words of whatever is still gathered, which ends the stream. */
    val finalResult: String get() = answer(if (speech) decode() else emptyList())

    override fun close() {}

    /** Removes the first [count] samples from the utterance. */
    private fun drop(count: Int) {
        System.arraycopy(utterance, count, utterance, 0, fill - count)
        fill -= count
        before += count
    }

    /** A recognised word: text, start and end in seconds of the stream, confidence. */
    private class Word(val text: String, val start: Double, val end: Double, val conf: Double)

    /** Runs pocketsphinx over the gathered utterance and starts a new one. */
    private fun decode(): List<Word> {
        val offset = before / sampleRate.toDouble()
        val wav = File.createTempFile("utterance", ".wav")
        try {
            writeWav(wav)
            before += fill
            fill = 0
            speech = false
            quiet = 0
            val p = ProcessBuilder(
                "pocketsphinx_continuous", "-infile", wav.path, "-time", "yes",
                "-samprate", sampleRate.toInt().toString(),
                "-logfn", if (LibVosk.level == LogLevel.DEBUG) "/dev/stderr" else "/dev/null",
                "-hmm", model.acoustic, "-lm", model.language, "-dict", model.dictionary,
            ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val out = p.inputStream.bufferedReader().readText()
            if (!p.waitFor(10, TimeUnit.MINUTES) || p.exitValue() != 0) return emptyList()
            // Lines of "word start end confidence"; fillers such as <s>, <sil> and [NOISE] are
            // left out, and alternate pronunciations ("to(2)") keep only the word.
            return out.lines().mapNotNull { Regex("^(\\S+) (\\d+\\.\\d+) (\\d+\\.\\d+) (\\S+)$").matchEntire(it.trim())?.groupValues }
                .filter { it[1].first().isLetterOrDigit() }
                .map { Word(it[1].substringBefore('('), offset + it[2].toDouble(), offset + it[3].toDouble(), it[4].toDoubleOrNull() ?: 1.0) }
        } finally {
            wav.delete()
        }
    }

    /** Writes the utterance as a 16-bit mono WAV file. */
    private fun writeWav(file: File) {
        val data = ByteBuffer.allocate(44 + fill * 2).order(ByteOrder.LITTLE_ENDIAN)
        val rate = sampleRate.toInt()
        data.put("RIFF".toByteArray()).putInt(36 + fill * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(fill * 2)
        for (i in 0 until fill) data.putShort(utterance[i])
        RandomAccessFile(file, "rw").use { it.write(data.array()) }
    }

    /** Vosk's JSON for [heard]. */
    private fun answer(heard: List<Word>): String = buildJsonObject {
        if (words && heard.isNotEmpty()) putJsonArray("result") {
            heard.forEach { addJsonObject { put("conf", it.conf); put("end", it.end); put("start", it.start); put("word", it.text) } }
        }
        put("text", heard.joinToString(" ") { it.text })
    }.toString()
}
