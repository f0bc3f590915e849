/*
 * Stand-in, not app code: podcast hosting and the podcast search API. From a small catalogue of
 * test shows (titles, authors, episodes with spoken lines and chapters) it serves, on 127.0.0.1:
 * each show's RSS feed, its artwork (a generated PNG), each episode's audio (the lines spoken by
 * espeak-ng, made MP3 by sox or lame, with the chapters in an ID3v2 tag), JSON chapters and
 * transcripts in JSON, WebVTT and SRT timed from the speech. It answers the search API
 * (`https://itunes.apple.com/search`) with the shows whose title or author holds every word of
 * the term. Feeds are also reached under the host [HOST] (https), and an old http address of each
 * feed redirects there.
 */
package stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.imageio.ImageIO

class Podcasts(val shows: List<Show> = CATALOGUE) : Server("itunes.apple.com", HOST) {

    /** One episode: its spoken [lines], [chapters] as (start seconds, title), its own explicit flag. */
    class Episode(val title: String, val lines: List<String>, val chapters: List<Pair<Double, String>>, val explicit: Boolean? = null)

    /** One show; [trailer] adds an item with no audio, which players leave out. */
    class Show(val slug: String, val title: String, val author: String, val explicit: Boolean, val episodes: List<Episode>, val trailer: Boolean = false)

    /** An episode made audible: the audio file and each line's (start, end) in seconds. */
    class Spoken(val audio: ByteArray, val times: List<Pair<Double, Double>>) {
        val duration: Double get() = times.last().second
    }

    private val dir: File = Files.createTempDirectory("podcasts").toFile().apply { deleteOnExit() }
    private val spoken = mutableMapOf<Pair<String, Int>, Spoken>()

    /** The newest episode's date in the feeds, the start of today (UTC) unless a test moves it; each earlier one is a day older. */
    @Volatile var newest = System.currentTimeMillis() / DAY * DAY

    init {
        on("/search") { ex -> Server.reply(ex, 200, search(Server.query(ex))) }
        on("/feeds/") { ex ->
            val show = show(ex.requestURI.path.removePrefix("/feeds/").removeSuffix(".xml"))
            if (show == null) Server.reply(ex, 404, "", "text/plain") else Server.reply(ex, 200, rss(show), "application/rss+xml; charset=utf-8")
        }
        on("/old/") { ex ->
            ex.responseHeaders.set("Location", "https://$HOST/feeds/" + ex.requestURI.path.removePrefix("/old/"))
            ex.sendResponseHeaders(301, -1)
        }
        on("/about.html") { ex -> Server.reply(ex, 200, "<html><body><p>Test shows.</p></body></html>", "text/html") }
        on("/art/") { ex -> Server.reply(ex, 200, art(ex.requestURI.path.hashCode()), "image/png") }
        on("/episodes/") { ex ->
            // /episodes/<slug>/<n>.<mp3|chapters.json|json|vtt|srt>
            val (slug, file) = ex.requestURI.path.removePrefix("/episodes/").split('/', limit = 2)
            val n = file.substringBefore('.').toInt()
            val episode = show(slug)!!.episodes[n]
            when (file.substringAfter('.')) {
                "mp3" -> Server.reply(ex, 200, spoken(slug, n).audio, "audio/mpeg")
                "chapters.json" -> Server.reply(ex, 200, chaptersJson(episode))
                "json" -> Server.reply(ex, 200, transcriptJson(episode, spoken(slug, n)))
                "vtt" -> Server.reply(ex, 200, cues(episode, spoken(slug, n), "WEBVTT\n\n", '.') { "<v ${it}>" }, "text/vtt")
                else -> Server.reply(ex, 200, cues(episode, spoken(slug, n), "", ',') { "$it: " }, "application/srt")
            }
        }
    }

    /** The feed address of the show [slug] as podcast apps get it. */
    fun feedUrl(slug: String) = "https://$HOST/feeds/$slug.xml"

    /** The feed's former http address, which redirects to [feedUrl]. */
    fun oldFeedUrl(slug: String) = "$base/old/$slug.xml"

    /** Episode [n] of the show [slug], spoken (made once, on first use). */
    @Synchronized
    fun spoken(slug: String, n: Int): Spoken = spoken.getOrPut(slug to n) { speak(slug, n, show(slug)!!.episodes[n]) }

    private fun show(slug: String) = shows.firstOrNull { it.slug == slug }

    private fun search(q: Map<String, String>): String {
        val words = q["term"].orEmpty().lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }
        val found = shows.filter { show ->
            val own = "${show.title} ${show.author}".lowercase().split(Regex("\\W+"))
            q["media"] == "podcast" && words.isNotEmpty() && words.all { it in own }
        }.take(q["limit"]?.toIntOrNull() ?: 50)
        val results = found.joinToString(",") { show ->
            val rating = if (show.explicit) "explicit" else "notExplicit"
            """{"wrapperType":"track","kind":"podcast","collectionName":${json(show.title)},"artistName":${json(show.author)},""" +
                """"feedUrl":${json(feedUrl(show.slug))},"artworkUrl600":${json("$base/art/${show.slug}.png")},""" +
                """"collectionExplicitness":"$rating","trackExplicitness":"$rating"}"""
        }
        return """{"resultCount":${found.size},"results":[$results]}"""
    }

    private fun rss(show: Show): String {
        val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val items = show.episodes.mapIndexed { n, episode ->
            val at = "https://$HOST/episodes/${show.slug}/$n"
            val seconds = spoken(show.slug, n).duration.toInt()
            """<item><title>${xml(episode.title)}</title><guid isPermaLink="false">${show.slug}-$n</guid>
              |<pubDate>${date.format(newest - DAY * n)}</pubDate>
              |<description><![CDATA[<p>${episode.lines.first()}</p>]]></description>
              |<enclosure url="$at.mp3" type="audio/mpeg" length="${spoken(show.slug, n).audio.size}"/>
              |<itunes:duration>${seconds / 3600}:${"%02d:%02d".format(seconds / 60 % 60, seconds % 60)}</itunes:duration>
              |${episode.explicit?.let { "<itunes:explicit>${if (it) "yes" else "no"}</itunes:explicit>" } ?: ""}
              |<podcast:chapters url="$at.chapters.json" type="application/json+chapters"/>
              |<podcast:transcript url="$at.json" type="application/json"/>
              |<podcast:transcript url="$at.vtt" type="text/vtt"/>
              |<podcast:transcript url="$at.srt" type="application/srt"/></item>""".trimMargin()
        }
        val trailer = if (show.trailer) "<item><title>Trailer</title><guid>${show.slug}-trailer</guid></item>" else ""
        return """<?xml version="1.0" encoding="UTF-8"?>
            |<rss version="2.0" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd" xmlns:podcast="https://podcastindex.org/namespace/1.0">
            |<channel><title>${xml(show.title)}</title><link>$base/about.html</link><language>en</language>
            |<itunes:author>${xml(show.author)}</itunes:author><description>${xml(show.title)}, a test show.</description>
            |<itunes:explicit>${show.explicit}</itunes:explicit><itunes:image href="$base/art/${show.slug}.png"/>
            |$trailer${items.joinToString("\n")}</channel></rss>""".trimMargin()
    }

    private fun chaptersJson(episode: Episode) = """{"version":"1.2.0","chapters":[""" +
        episode.chapters.joinToString(",") { (start, title) -> """{"startTime":$start,"title":${json(title)}}""" } + "]}"

    private fun transcriptJson(episode: Episode, spoken: Spoken) = """{"version":"1.0.0","segments":[""" +
        episode.lines.indices.joinToString(",") { i ->
            val (start, end) = spoken.times[i]
            """{"speaker":"Host","startTime":$start,"endTime":$end,"body":${json(episode.lines[i])}}"""
        } + "]}"

    /** WebVTT or SRT cues, one a line, with [decimal] before the milliseconds and [voice] before the text. */
    private fun cues(episode: Episode, spoken: Spoken, head: String, decimal: Char, voice: (String) -> String) = head +
        episode.lines.indices.joinToString("") { i ->
            val (start, end) = spoken.times[i]
            "${i + 1}\n${clock(start, decimal)} --> ${clock(end, decimal)}\n${voice("Host")}${episode.lines[i]}\n\n"
        }

    private fun clock(seconds: Double, decimal: Char): String {
        val ms = Math.round(seconds * 1000)
        return "%02d:%02d:%02d%c%03d".format(ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, decimal, ms % 1000)
    }

    /** Speaks each line with espeak-ng, joins them and encodes MP3, then puts the ID3 chapters in front. */
    private fun speak(slug: String, n: Int, episode: Episode): Spoken {
        var at = 0.0
        val parts = episode.lines.mapIndexed { i, line ->
            val wav = File(dir, "$slug-$n-$i.wav").apply { deleteOnExit() }
            run("espeak-ng", "-w", wav.path, line)
            val bytes = wav.readBytes()
            // 16-bit PCM: the data size at byte 40 over the byte rate at byte 28.
            val seconds = le(bytes, 40) / le(bytes, 28).toDouble()
            wav to (at to at + seconds).also { at += seconds }
        }
        val mp3 = File(dir, "$slug-$n.mp3").apply { deleteOnExit() }
        val joined = File(dir, "$slug-$n.wav").apply { deleteOnExit() }
        run("sox", *parts.map { it.first.path }.toTypedArray(), joined.path)
        if (runCatching { run("sox", joined.path, mp3.path) }.isFailure) run("lame", "--quiet", joined.path, mp3.path)
        return Spoken(id3(episode.chapters, at) + mp3.readBytes(), parts.map { it.second })
    }

    /** An ID3v2.3 tag with a top-level CTOC and one CHAP frame (titled by TIT2) per chapter. */
    private fun id3(chapters: List<Pair<Double, String>>, total: Double): ByteArray {
        val frames = ByteArrayOutputStream()
        val toc = ByteArrayOutputStream().apply {
            write("toc".toByteArray() + byteArrayOf(0, 3, chapters.size.toByte()))
            chapters.indices.forEach { write("ch$it".toByteArray() + byteArrayOf(0)) }
        }
        frame(frames, "CTOC", toc.toByteArray())
        chapters.forEachIndexed { i, (start, title) ->
            val end = chapters.getOrNull(i + 1)?.first ?: total
            val chap = ByteArrayOutputStream().apply {
                write("ch$i".toByteArray() + byteArrayOf(0))
                for (v in listOf((start * 1000).toInt(), (end * 1000).toInt(), -1, -1)) write(be(v))
                frame(this, "TIT2", byteArrayOf(3) + title.toByteArray())
            }
            frame(frames, "CHAP", chap.toByteArray())
        }
        val size = frames.size()
        val syncsafe = byteArrayOf((size shr 21 and 0x7F).toByte(), (size shr 14 and 0x7F).toByte(), (size shr 7 and 0x7F).toByte(), (size and 0x7F).toByte())
        return "ID3".toByteArray() + byteArrayOf(3, 0, 0) + syncsafe + frames.toByteArray()
    }

    private fun frame(out: ByteArrayOutputStream, id: String, body: ByteArray) =
        out.write(id.toByteArray() + be(body.size) + byteArrayOf(0, 0) + body)

    private fun art(seed: Int): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(seed or 0x404040); fillRect(0, 0, 64, 64); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun run(vararg command: String) {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.readBytes().decodeToString()
        check(process.waitFor() == 0) { "${command[0]} failed: $output" }
    }

    private fun be(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

    private fun le(b: ByteArray, at: Int) =
        (b[at].toInt() and 0xFF) or (b[at + 1].toInt() and 0xFF shl 8) or (b[at + 2].toInt() and 0xFF shl 16) or (b[at + 3].toInt() and 0xFF shl 24)

    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun json(s: String) = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    companion object {
        /** The host the feeds and episode files are published under (https, routed here). */
        const val HOST = "media.podcasts.test"
        private const val DAY = 86_400_000L

        /** A month before now: feeds dated so bring a show followed today no new episodes. */
        fun monthAgo(): Long = System.currentTimeMillis() - 30 * DAY

        /** The test shows. */
        val CATALOGUE = listOf(
            Show("garden-hour", "The Garden Hour", "Ada Green", explicit = false, trailer = true, episodes = listOf(
                Episode("Planting Tomatoes", listOf("Welcome to the garden hour.", "Today we plant tomatoes.",
                    "Start the seeds indoors.", "Water them every morning.", "Thanks for listening."),
                    listOf(0.0 to "Welcome", 2.5 to "Seedlings", 6.0 to "Watering")),
                Episode("Winter Beds", listOf("Winter is here.", "Cover the beds with straw.", "Keep the frost away.",
                    "Plan the spring.", "See you next week."), listOf(0.0 to "Straw", 3.0 to "Spring"), explicit = true),
            )),
            Show("night-market", "Night Market Stories", "Ben Ortiz", explicit = true, episodes = listOf(
                Episode("Lanterns", listOf("The market opens at dusk.", "Lanterns light the stalls.", "Noodles steam.",
                    "People talk and laugh.", "Goodnight."), listOf(0.0 to "Dusk")),
            )),
        )
    }
}
