/*
 * The library jobs of the running app, through Actions as the app starts it (GalratorApp): follow
 * a served feed (the new show's rules come from the settings), check every show for new episodes
 * (by hand and in the background worker) and queue them by each show's policy, import an OPML
 * list, and unfollow a show keeping or dropping its episodes.
 */
package app.galrator.android

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.galrator.android.model.Analysis
import app.galrator.android.model.Chapter
import app.galrator.android.model.Segment
import app.galrator.android.ui.Feedback
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    private val episodes = mutableListOf(episode("Seeds"), episode("Soil"))
    // Episodes a month old, so following the show queues none of them (the show edits only new ones).
    private val podcasts = Podcasts(listOf(Podcasts.Show("plots", "Small Plots", "Cy Moss", false, episodes)) + Podcasts.CATALOGUE)
        .apply { newest = Podcasts.monthAgo() }
    private val url = podcasts.feedUrl("plots")

    private fun episode(title: String) = Podcasts.Episode(title, listOf("This is $title."), emptyList())

    /** The banner's text once the main thread has shown it. */
    private fun banner(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return Feedback.state.value?.text
    }

    @Before
    fun work() = WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())

    @After
    fun stop() {
        podcasts.close()
        // Banners left up time out, so the next test starts with none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
    }

    @Test
    fun followAddsTheShowAndItsEpisodes() = runBlocking {
        val (show, message) = Actions.follow(url).await()
        assertEquals("Small Plots", show!!.title)
        assertEquals(listOf("Seeds", "Soil"), lib.episodes(url).sortedByDescending { it.pubDate }.map { it.title })
        assertEquals(message, banner())
        assertTrue(message.contains("Small Plots"))
    }

    @Test
    fun aFollowedShowTakesTheNewShowSettings() = runBlocking {
        settings.update { copy(newShowMode = "transcript", newEpisodes = "ask") }
        Actions.follow(url).await()
        val rules = lib.podcast(url)!!.rules
        assertEquals(listOf("transcript", "ask"), listOf(rules.mode, rules.newEpisodes))
    }

    @Test
    fun refreshFindsTheEpisodeTheFeedAddedAndCountsIt() = runBlocking {
        Actions.follow(url).await()
        episodes += episode("Water")
        Actions.refresh()!!.join()
        assertEquals("1 new episode", banner())
        assertTrue(lib.episodes(url).any { it.title == "Water" })
        // Nothing new the second time: offline says so, online says none.
        Actions.refresh()!!.join()
        assertEquals("You're offline", banner())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        Actions.refresh()!!.join()
        assertEquals("No new episodes", banner())
    }

    @Test
    fun theScheduledBackgroundRefreshFindsTheNewEpisodeAndQueuesItsEdit() = runBlocking {
        Actions.follow(url).await()
        // The feed puts out a third episode, two days old by the time the worker reads it.
        episodes += episode("Water")
        podcasts.newest = System.currentTimeMillis()
        GalratorApp.scheduleRefresh(app)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("refresh").get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(work.id); setPeriodDelayMet(work.id) }
        // The worker runs on its own threads.
        repeat(500) { if (lib.episodes(url).none { it.editRequested }) Thread.sleep(20) }
        // The show edits new episodes by default: the new one is queued, the ones known before are not.
        assertEquals(listOf("Water"), lib.episodes(url).filter { it.editRequested }.map { it.title })
    }

    @Test
    fun aNewEpisodeIsLeftWhenItsShowAsksOrHasAsManyAsItsLimit() = runBlocking {
        Actions.follow(url).await()
        // The new episodes are dated after the follow, so a feed limit of one doesn't leave them out.
        podcasts.newest = System.currentTimeMillis() + Duration.ofDays(4).toMillis()
        lib.updateRules(url) { it.copy(newEpisodes = "ask") }
        episodes += episode("Water")
        Actions.refresh()!!.join()
        lib.updateRules(url) { it.copy(newEpisodes = "autoEdit", feedLimit = 1) }
        Actions.requestEdit(lib.episodes(url).first { it.title == "Seeds" }, false)
        episodes += episode("Weeds")
        Actions.refresh()!!.join()
        assertTrue(lib.episodes(url).any { it.title == "Weeds" })
        assertEquals(listOf("Seeds"), lib.episodes(url).filter { it.editRequested }.map { it.title })
    }

    @Test
    fun importOpmlFollowsEveryFeedOfTheFile() = runBlocking {
        val feeds = listOf("Small Plots" to url, "The Garden Hour" to podcasts.feedUrl("garden-hour"), "Gone" to podcasts.feedUrl("gone"))
        Actions.importOpml(feeds).join()
        assertEquals(setOf("Small Plots", "The Garden Hour"), lib.shows().map { it.title }.toSet())
        assertEquals("Imported 2 of 3 shows", banner())
    }

    @Test
    fun unfollowingHidesTheShowAndKeepsItsDownloadsEitherWay() = runBlocking {
        Actions.follow(url).await()
        val kept = lib.episodes(url).first()
        File(lib.episodesDir, "kept.mp3").writeText("x")
        lib.updateEpisode(kept.id) { it.copy(localFile = "kept.mp3") }
        Actions.deleteShow(lib.podcast(url)!!)
        assertEquals("Unfollowed Small Plots", banner())
        assertTrue(lib.shows().isEmpty() && url in lib.hiddenShows.value)
        // Leaving the app runs the waiting drop at once; the download is kept.
        Actions.pending.values.toList().forEach { it() }
        assertFalse(url in lib.hiddenShows.value)
        assertTrue(File(lib.episodesDir, "kept.mp3").exists() && lib.episode(kept.id) != null)
        // Followed again and unfollowed, then "Keep episodes" on the banner.
        Actions.follow(url).await()
        Actions.deleteShow(lib.podcast(url)!!)
        banner()
        Feedback.state.value!!.onAction!!()
        assertTrue(Actions.pending.isEmpty() && lib.shows().isEmpty() && url !in lib.hiddenShows.value)
    }

    @Test
    fun keptCutsAndLeftOutChaptersTeachTheShowUntilForgotten() = runBlocking {
        Actions.follow(url).await()
        val ep = lib.episodes(url).first()
        lib.saveAnalysis(Analysis(ep.id, "x.mp3", segments = listOf(Segment("s1", 0.0, 30.0, "ad", "Sponsor read")), aiChapters = listOf(Chapter(60.0, "Questions"))))
        Actions.setCut(ep.id, "s1", false)
        Actions.setChapterEnabled(ep.id, 60.0, false)
        assertEquals(listOf("keptCut", "skippedChapter"), lib.podcast(url)!!.rules.lessons.map { it.kind })
        assertEquals(false, lib.analysis(ep.id)!!.segments[0].userChoice)
        Actions.setChapterEnabled(ep.id, 60.0, true)
        assertEquals(listOf("keptCut"), lib.podcast(url)!!.rules.lessons.map { it.kind })
        Actions.forget(url)
        assertTrue(lib.podcast(url)!!.rules.lessons.isEmpty())
    }
}
