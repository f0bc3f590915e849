/*
 * Cuts an MP3 file into pieces of about a given length without decoding it: the file's MPEG audio
 * frames are found by their headers (after an ID3v2 tag, if any), and each piece is a run of whole
 * frames copied into its own file, so every piece plays on its own. A file that does not start
 * with MPEG audio frames gives null, and the caller decodes it instead.
 */
package app.galrator.android.edit

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/** Bit rates in kbit/s by index: MPEG-1 Layer III, then MPEG-2/2.5 Layer III. */
private val BITRATES_V1 = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0)
private val BITRATES_V2 = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0)

/** Sample rates by index for MPEG-1; MPEG-2 halves them and MPEG-2.5 quarters them. */
private val RATES_V1 = intArrayOf(44100, 48000, 32000, 0)

/**
 * The frame whose header starts at [at] in [data], timed at [seconds], or null when no valid
 * MPEG Layer III header is there.
 */
private fun frameAt(data: ByteBuffer, at: Int, seconds: Double): Pair<CloudTranscribe.Frame, Double>? {
    if (at + 4 > data.limit()) return null
    val b1 = data.get(at + 1).toInt() and 0xFF
    val b2 = data.get(at + 2).toInt() and 0xFF
    if ((data.get(at).toInt() and 0xFF) != 0xFF || (b1 and 0xE0) != 0xE0) return null
    val version = (b1 shr 3) and 3 // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5, 1 reserved
    if (version == 1 || (b1 shr 1) and 3 != 1) return null // Layer III only
    val kbps = (if (version == 3) BITRATES_V1 else BITRATES_V2)[b2 shr 4]
    val rate = RATES_V1[(b2 shr 2) and 3] shr (when (version) { 3 -> 0; 2 -> 1; else -> 2 })
    if (kbps == 0 || rate == 0) return null
    val padding = (b2 shr 1) and 1
    val length = (if (version == 3) 144 else 72) * kbps * 1000 / rate + padding
    val samples = if (version == 3) 1152 else 576
    if (at + length > data.limit()) return null
    return CloudTranscribe.Frame(seconds, at, length) to samples.toDouble() / rate
}

/** Where the audio starts: after an ID3v2 tag ("ID3", flags, four 7-bit size bytes), else 0. */
private fun audioStart(data: ByteBuffer): Int {
    if (data.limit() < 10 || data.get(0) != 'I'.code.toByte() || data.get(1) != 'D'.code.toByte() || data.get(2) != '3'.code.toByte()) return 0
    val size = (6..9).fold(0) { acc, i -> (acc shl 7) or (data.get(i).toInt() and 0x7F) }
    val footer = if ((data.get(5).toInt() and 0x10) != 0) 10 else 0
    return 10 + size + footer
}

/**
 * Cuts the MP3 [file] into pieces of about [seconds] each, written to [dir] as [prefix]0.mp3,
 * [prefix]1.mp3, ... (when [fresh], [dir] is emptied first). Each piece is a [CloudTranscribe.Chunk]
 * with its start time in the file. Null when [file] is not MP3: no two valid frames follow each
 * other within the first 64 KiB of audio.
 */
internal fun sliceMp3(file: File, dir: File, seconds: Double, prefix: String, fresh: Boolean): CloudTranscribe.Sliced? {
    // Mapped rather than read, so a long episode is not held in memory.
    RandomAccessFile(file, "r").use { raf ->
        val channel = raf.channel
        val data = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
        var at = audioStart(data)
        // The first frame is one whose successor also parses, so stray sync bytes are not taken.
        val limit = minOf(data.limit(), at + 65536)
        while (at < limit) {
            val first = frameAt(data, at, 0.0)
            if (first != null && frameAt(data, at + first.first.length, 0.0) != null) break
            at++
        }
        if (at >= limit) return null
        val frames = ArrayList<CloudTranscribe.Frame>()
        var time = 0.0
        while (at < data.limit()) {
            val found = frameAt(data, at, time)
            if (found == null) {
                // Not a frame here (a damaged stretch or a trailing tag): look for the next header.
                at++
                continue
            }
            frames += found.first
            time += found.second
            at += found.first.length
        }
        if (fresh) dir.deleteRecursively()
        dir.mkdirs()
        val chunks = ArrayList<CloudTranscribe.Chunk>()
        var i = 0
        while (i < frames.size) {
            val start = frames[i].seconds
            val piece = File(dir, "$prefix${chunks.size}.mp3")
            val from = frames[i].offset.toLong()
            while (i < frames.size && frames[i].seconds - start < seconds) i++
            // A piece's frames follow each other in the file (bytes skipped between them go along, and
            // decoders pass over them), so one copy moves them all.
            val to = frames[i - 1].offset.toLong() + frames[i - 1].length
            RandomAccessFile(piece, "rw").use { out ->
                out.setLength(0)
                var done = 0L
                while (done < to - from) done += channel.transferTo(from + done, to - from - done, out.channel)
            }
            chunks += CloudTranscribe.Chunk(piece, start)
        }
        return CloudTranscribe.Sliced(chunks, time)
    }
}
