/*
 * Podcast search through the search API's stand-in: a word of a show's title finds it, with the
 * feed address that following it reads.
 */
package app.galrator.android.feeds

import android.app.Application
import app.galrator.android.ui.searchPodcasts
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchTest {
    private val podcasts = Podcasts()

    @After
    fun stop() = podcasts.close()

    @Test
    fun aWordOfItsTitleFindsTheShowAndItsFeedReads() = runBlocking {
        val found = searchPodcasts("market")
        assertEquals(listOf(SearchResult("Night Market Stories", "Ben Ortiz", podcasts.feedUrl("night-market"),
            "${podcasts.base}/art/night-market.png", explicit = true)), found)
        assertEquals("Night Market Stories", FeedParser.fetch(found[0].feedUrl).title)
        assertEquals(emptyList<SearchResult>(), searchPodcasts("submarine"))
    }
}
