/*
 * What MainActivity opens from the intent it starts with: a follow link reads the feed and opens
 * its preview (the show at once when it is followed already), the background-play extra opens its settings,
 * and an episode id opens the episode when the library knows it.
 */
package app.galrator.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
class IntentTest {
    private val podcasts = Podcasts()
    private val url = podcasts.feedUrl("garden-hour")

    @Before
    fun work() = WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())

    @After
    fun stop() = podcasts.close()

    private fun start(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /** The activity's screen stack once it holds [size] screens, or after ten seconds. */
    private fun stackOf(activity: MainActivity, size: Int): List<Screen> {
        val until = System.currentTimeMillis() + 10_000
        while (activity.stack.size < size && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return activity.stack.toList()
    }

    private fun follow(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse("galrator://follow?url=" + Uri.encode(link)))

    @Test
    fun aFollowLinkReadsTheFeedAndOpensTheShow() {
        settings.prefs.edit().putBoolean("welcomed", true).apply()
        // A show not followed yet opens its preview, read from the feed.
        val preview = stackOf(start(follow(url)), 2).last() as Screen.ShowPreview
        assertEquals(listOf(url, "The Garden Hour"), listOf(preview.result.feedUrl, preview.result.title))
        // A link that is not a web address opens nothing; a show followed already opens at once.
        assertEquals(listOf<Screen>(Screen.Home), start(follow("ftp://x/feed.xml")).stack.toList())
        runBlocking { Actions.follow(url).await() }
        val activity = start(follow(url))
        assertEquals(listOf(Screen.Home, Screen.Show(url)), activity.stack.toList())
    }

    @Test
    fun extrasOpenBackgroundPlaySettingsAndAKnownEpisode() {
        settings.prefs.edit().putBoolean("welcomed", true).apply()
        val activity = start(Intent().putExtra("open", "backgroundPlay"))
        assertEquals(listOf(Screen.Home, Screen.SettingsBackground), activity.stack.toList())
        runBlocking { Actions.follow(url).await() }
        val id = lib.episodes(url).first().id
        assertEquals(listOf(Screen.Home, Screen.Episode(id)), start(Intent().putExtra("episodeId", id)).stack.toList())
        assertEquals(listOf<Screen>(Screen.Home), start(Intent().putExtra("episodeId", "gone")).stack.toList())
    }
}
