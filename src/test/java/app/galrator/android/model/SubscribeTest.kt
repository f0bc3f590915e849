/*
 * Following a show reads its feed from the podcast-hosting stand-in and merges its episodes;
 * refreshing every show reads the feeds again and finds nothing new.
 */
package app.galrator.android.model

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.GalratorApp
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscribeTest {
    @Test
    fun followingAShowMergesItsFeedAndRefreshFindsNothingNew() = runBlocking {
        Podcasts().use { podcasts ->
            GalratorApp.settings = Settings(ApplicationProvider.getApplicationContext())
            val lib = Library(ApplicationProvider.getApplicationContext())
            val url = podcasts.feedUrl("garden-hour")
            val show = lib.subscribe(url, viaSearch = true, feed = null)
            assertEquals("The Garden Hour", show.title)
            assertEquals(setOf("Planting Tomatoes", "Winter Beds"), lib.episodes(url).map { it.title }.toSet())
            assertEquals(Checked(0, 1, 0), lib.refreshAll())
            lib.scope.cancel()
        }
    }
}
