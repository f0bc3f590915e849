/*
 * Publisher transcripts in JSON, WebVTT and SRT, fetched from the podcast-hosting stand-in, give
 * lines with the times of the speech; speaker leads become speakers.
 */
package app.galrator.android.feeds

import android.app.Application
import app.galrator.android.model.Published
import app.galrator.android.model.Speaker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TranscriptsTest {
    private val podcasts = Podcasts()

    @After
    fun stop() = podcasts.close()

    @Test
    fun jsonVttAndSrtTranscriptsGiveLinesWithTheTimesOfTheSpeech() {
        // The first garden-hour episode links one transcript each in JSON, WebVTT and SRT.
        val item = FeedParser.fetch(podcasts.feedUrl("garden-hour")).items[0]
        val spoken = podcasts.spoken("garden-hour", 0)
        // The expected times are rounded to milliseconds, so 2.4996 s and 2.5004 s both compare as
        // 2500. Each text keeps its "Host: " lead.
        val expected = Podcasts.CATALOGUE[0].episodes[0].lines.mapIndexed { i, text ->
            Triple(Math.round(spoken.times[i].first * 1000), Math.round(spoken.times[i].second * 1000), "Host: $text")
        }
        // Each link is fetched on its own, so every format must give the same lines. The link's
        // type is the failure message.
        for (link in item.transcripts) {
            val lines = PublishedTranscript.fetch(listOf(link))!!
            assertEquals(link.type, expected, lines.map { Triple(Math.round(it.start * 1000), Math.round(it.end * 1000), it.text) })
        }
        // withSpeakers turns the "Host: " lead into Speaker 1, and the line's text no longer
        // carries it.
        val published = PublishedTranscript.withSpeakers(Published(transcript = PublishedTranscript.fetch(item.transcripts)!!))
        assertEquals(listOf(Speaker(1, "Host")), published.speakers)
        assertEquals("Welcome to the garden hour.", published.transcript[0].text)
    }
}
