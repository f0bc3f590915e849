/*
 * Reads the chapter marks that an MP3 carries in its ID3v2 tag (versions 2.3 and 2.4): CHAP frames
 * give each chapter's start and, in a TIT2 sub-frame, its title; a top-level CTOC frame, when there
 * is one, names which CHAP frames make up the table of contents.
 */
package app.galrator.android.feeds

import app.galrator.android.model.Chapter

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

object ID3Chapters {

    /** Where these chapters come from, as kept in [Chapter.source]. */
    const val SOURCE = "publisher"

    /** The chapters in the tag of the audio [file]; null when the file can't be read. */
    fun read(file: File): List<Chapter>? =
        runCatching { file.inputStream().buffered().use { tag(it, Int.MAX_VALUE) } }.getOrNull()

    /**
     * The chapters in the ID3v2 tag at the start of [stream], by start time, reading at most
     * [limitBytes] of the tag (frames past the limit are not seen). No tag, another version or no
     * CHAP frames give an empty list.
     */
    fun tag(stream: InputStream, limitBytes: Int): List<Chapter> {
        val head = readUpTo(stream, 10)
        if (head.size < 10 || String(head, 0, 3, Charsets.ISO_8859_1) != "ID3") return emptyList()
        val major = head[3].toInt()
        if (major != 3 && major != 4) return emptyList()
        val body = readUpTo(stream, minOf(syncsafe(head, 6), limitBytes))
        // An extended header (flag 0x40) comes before the frames: in 2.3 its size leaves out its
        // own four size bytes, in 2.4 the size is syncsafe and counts them.
        val first = when {
            (head[5].toInt() and 0x40) == 0 || body.size < 4 -> 0
            major == 3 -> 4 + int(body, 0)
            else -> syncsafe(body, 0)
        }
        val chapters = mutableMapOf<String, Chapter>()
        var contents: List<String>? = null
        frames(body, first, body.size, major) { id, at, size ->
            val end = at + size
            val element = zeroEnd(body, at, end)
            when (id) {
                "CHAP" -> if (element + 17 <= end) {
                    // Element id, then start and end time in ms and start and end byte offsets.
                    val start = (int(body, element + 1).toLong() and 0xFFFFFFFFL) / 1000.0
                    var title = ""
                    frames(body, element + 17, end, major) { sub, subAt, subSize ->
                        if (sub == "TIT2") title = text(body, subAt, subSize)
                    }
                    chapters[String(body, at, element - at, Charsets.ISO_8859_1)] = Chapter(start, title, SOURCE)
                }
                "CTOC" -> if (element + 2 < end && (body[element + 1].toInt() and 0x02) != 0) {
                    // Flags (0x02: top level), entry count, then the child element ids.
                    var child = element + 3
                    contents = List(body[element + 2].toInt() and 0xFF) {
                        val stop = zeroEnd(body, child, end)
                        String(body, child, stop - child, Charsets.ISO_8859_1).also { child = stop + 1 }
                    }
                }
            }
        }
        val listed = contents?.mapNotNull { chapters[it] }?.takeIf { it.isNotEmpty() } ?: chapters.values
        return listed.sortedBy { it.start }
    }

    /** Calls [each] with the id, data offset and data size of every frame in [from]..[to]. */
    private fun frames(b: ByteArray, from: Int, to: Int, major: Int, each: (String, Int, Int) -> Unit) {
        var at = from
        while (at + 10 <= to && b[at] != 0.toByte()) {
            val size = if (major == 4) syncsafe(b, at + 4) else int(b, at + 4)
            if (size < 0 || at + 10 + size > to) return
            each(String(b, at, 4, Charsets.ISO_8859_1), at + 10, size)
            at += 10 + size
        }
    }

    /** Up to [count] bytes of [stream], fewer where it ends. */
    private fun readUpTo(stream: InputStream, count: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(64 * 1024)
        while (out.size() < count) {
            val n = stream.read(buffer, 0, minOf(buffer.size, count - out.size()))
            if (n < 0) break
            out.write(buffer, 0, n)
        }
        return out.toByteArray()
    }

    /** A text frame's first string, in the encoding its first byte names. */
    private fun text(b: ByteArray, at: Int, size: Int): String {
        if (size < 1) return ""
        val charset = when (b[at].toInt()) {
            1 -> Charsets.UTF_16
            2 -> Charsets.UTF_16BE
            3 -> Charsets.UTF_8
            else -> Charsets.ISO_8859_1
        }
        return String(b, at + 1, size - 1, charset).substringBefore('\u0000').trim()
    }

    /** Index of the zero byte ending the string at [at], or [end] when there is none. */
    private fun zeroEnd(b: ByteArray, at: Int, end: Int): Int {
        var i = at
        while (i < end && b[i] != 0.toByte()) i++
        return i
    }

    /** A big-endian 32-bit number. */
    private fun int(b: ByteArray, at: Int): Int =
        (b[at].toInt() and 0xFF shl 24) or (b[at + 1].toInt() and 0xFF shl 16) or
            (b[at + 2].toInt() and 0xFF shl 8) or (b[at + 3].toInt() and 0xFF)

    /** A 28-bit number stored seven bits a byte. */
    private fun syncsafe(b: ByteArray, at: Int): Int =
        (b[at].toInt() and 0x7F shl 21) or (b[at + 1].toInt() and 0x7F shl 14) or
            (b[at + 2].toInt() and 0x7F shl 7) or (b[at + 3].toInt() and 0x7F)
}
