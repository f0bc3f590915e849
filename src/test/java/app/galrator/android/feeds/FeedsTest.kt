/*
 * Feeds, chapters and their errors, fetched over HTTP from the podcast-hosting stand-in: the
 * parser's show and episodes, the error result of a feed that can't be read, and publisher
 * chapters from JSON and from the audio's ID3 tag.
 */
package app.galrator.android.feeds

import android.app.Application
import app.galrator.android.readFeedCoroutine
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedsTest {
    private val podcasts = Podcasts()

    @After
    fun stop() = podcasts.close()

    @Test
    fun rssFeedGivesTheShowAndItsEpisodesWithAudioDurationChaptersTranscriptsAndExplicitFlags() {
        // The feed's old http address redirects to https, which HttpURLConnection won't follow alone.
        val feed = FeedParser.fetch(podcasts.oldFeedUrl("garden-hour"))
        assertEquals(listOf("The Garden Hour", "Ada Green", "en", "${podcasts.base}/art/garden-hour.png"),
            listOf(feed.title, feed.author, feed.language, feed.artworkUrl))
        // The trailer has no audio, so it is left out.
        assertEquals(listOf("Planting Tomatoes", "Winter Beds"), feed.items.map { it.title })
        val first = feed.items[0]
        val at = "https://${Podcasts.HOST}/episodes/garden-hour/0"
        assertEquals(listOf("$at.mp3", "$at.chapters.json"), listOf(first.audioUrl, first.chaptersUrl))
        assertEquals(listOf("application/json", "text/vtt", "application/srt"), first.transcripts.map { it.type })
        assertEquals(podcasts.spoken("garden-hour", 0).duration.toInt().toDouble(), first.duration)
        assertEquals(listOf(podcasts.newest, podcasts.newest - 86_400_000L), feed.items.map { it.pubDate })
        // The first episode has no flag of its own and takes the show's; the second is marked explicit.
        assertEquals(listOf(false, true), feed.items.map(feed::explicitOf))
    }

    @Test
    fun aMissingFeedOrABodyThatIsNotAFeedGivesTheErrorResult() = runBlocking {
        assertEquals("HTTP 404", readFeedCoroutine("${podcasts.base}/feeds/gone.xml").exceptionOrNull()?.message)
        // Well-formed XML without rss or channel, then a body that isn't XML at all.
        assertTrue(readFeedCoroutine("${podcasts.base}/about.html").exceptionOrNull() is IOException)
        assertTrue(readFeedCoroutine("${podcasts.base}/art/garden-hour.png").isFailure)
    }

    @Test
    fun publisherChaptersFromJsonAndFromTheAudiosId3TagGiveTheirStartTimes() {
        val item = FeedParser.fetch(podcasts.feedUrl("garden-hour")).items[0]
        val expected = listOf(0.0 to "Welcome", 2.5 to "Seedlings", 6.0 to "Watering")
        assertEquals(expected, PublishedChapters.fetch(item.chaptersUrl!!).map { it.start to it.title })
        // The tag at the head of the streamed audio, as the player reads it, and of a downloaded file.
        val file = File.createTempFile("episode", ".mp3").apply { deleteOnExit() }
        val conn = Http.open(15000, item.audioUrl!!)
        val streamed = conn.inputStream.buffered().use { input ->
            input.mark(1 shl 20)
            ID3Chapters.tag(input, limitBytes = 8 * 1024 * 1024).also { input.reset(); file.outputStream().use(input::copyTo) }
        }
        conn.disconnect()
        assertEquals(expected, streamed.map { it.start to it.title })
        assertEquals(expected, ID3Chapters.read(file)?.map { it.start to it.title })
    }
}
