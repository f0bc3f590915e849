/*
 * The player's jobs through PlayerHub and PlaybackService, playing the stand-in's spoken MP3s
 * under Robolectric (a registered pass-through MP3 codec feeds silence of the frames' length to
 * the audio sink): downloaded and streamed play with pause, resume, seek and skips; cuts skipped
 * and counted, a cut played on purpose skipped again on the next pass; swears muted and counted; the end-of-chapter sleep timer; speed and voice boost;
 * the media session's commands and its notification in the foreground; the last episode restored at the next start.
 */
package app.galrator.android.play

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.GalratorApp
import app.galrator.android.model.Analysis
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Line
import app.galrator.android.model.Podcast
import app.galrator.android.model.Published
import app.galrator.android.model.Segment
import app.galrator.android.model.ShowRules
import java.io.File
import java.time.Duration
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
// Instrumented (the app's player and media3), so that their clocks follow Robolectric's.
@Config(instrumentedPackages = ["app.galrator.android.play", "androidx.media3"])
class PlayerHubTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val podcasts = Podcasts()
    private val lib get() = GalratorApp.lib
    private val hub get() = GalratorApp.player
    private val show = Podcast("show", "https://media.podcasts.test/feeds/garden-hour.xml", "Garden")

    @Before
    fun start() {
        addPassThroughMp3Decoder()
    }

    @After
    fun close() {
        // Its session's id is held until the session is released.
        PlaybackService.running?.onDestroy()
        hub.player.release()
        hub.scope.cancel()
        lib.scope.cancel()
        podcasts.close()
    }

    /**
     * Runs the clock in 26 ms steps, one turn of the playback thread each, until [done]: a turn
     * takes one MP3 frame (26 ms), so the position keeps pace with the clock.
     */
    private fun runUntil(maxMs: Long, done: () -> Boolean): Boolean {
        var t = 0L
        while (!done() && t < maxMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(26)); shadowOf(hub.player.playbackLooper).idle(); Thread.sleep(1); t += 26
        }
        return done()
    }

    private val at get() = hub.player.currentPosition / 1000.0

    /** Episode [n] of [slug], downloaded when [file], with [rules] for its show. */
    private fun episode(slug: String = "garden-hour", n: Int = 0, file: Boolean = true, rules: ShowRules = ShowRules()): Episode {
        val id = "$slug-$n"
        val url = "https://media.podcasts.test/episodes/$slug/$n.mp3"
        if (file) File(lib.episodesDir.apply { mkdirs() }, "$id.mp3").writeBytes(podcasts.spoken(slug, n).audio)
        val ep = Episode(id, show.id, id, id, 0, url, localFile = if (file) "$id.mp3" else null)
        lib.edit { d -> d.copy(podcasts = listOf(show.copy(rules = rules)), episodes = d.episodes + (id to ep)) }
        // Its publisher material is known, so no fetch's late refresh of the skips races the clock.
        lib.savePublished(id, Published())
        return ep
    }

    @Test
    fun playsADownloadedAndAStreamedEpisodeWithPauseResumeSeekAndSkips() {
        GalratorApp.settings.update { copy(skipBack = 1, skipForward = 2) }
        hub.play(episode())
        assertTrue(runUntil(20000) { at > 1.0 })
        assertFalse(hub.isStreaming())
        hub.toggle()
        assertTrue(runUntil(1000) { !hub.ui.value.playing })
        val paused = at
        runUntil(500) { false }
        assertEquals(paused, at, 0.1)
        assertEquals(paused, lib.episode("garden-hour-0")!!.position, 0.1)
        hub.seek(4.0)
        hub.skipBy(-GalratorApp.settings.v.skipBack)
        assertEquals(3.0, at, 0.05)
        hub.skipBy(GalratorApp.settings.v.skipForward)
        assertEquals(5.0, at, 0.05)
        hub.resume()
        assertTrue(runUntil(10000) { at > 5.5 })

        hub.play(episode(n = 1, file = false))
        assertTrue(hub.isStreaming())
        assertTrue(runUntil(20000) { hub.player.isPlaying && at > 1.0 })
        assertEquals("garden-hour-1", hub.loaded.value.episodeId)
    }

    @Test
    fun cutsTheShowsRulesRemoveAreSkippedWhilePlayingAndCounted() {
        val ep = episode(rules = ShowRules(skipIntroSeconds = 1.0))
        lib.saveAnalysis(Analysis(ep.id, "", segments = listOf(
            Segment("ad1", 2.0, 4.0, "ad", "Seed shop"), Segment("kept", 4.5, 5.0, "housekeeping", "Notes"))))
        hub.play(ep)
        val seen = mutableListOf<Double>()
        assertTrue(runUntil(20000) { seen += at; at > 5.5 })
        assertTrue("$seen", seen.none { it in 2.5..3.8 })
        assertEquals(hub.ui.value.toString(), "ad1", hub.ui.value.lastSkipId)
        assertEquals(listOf("intro", "ad1"), hub.ui.value.skips.map { it.id })
        hub.toggle()
        runUntil(500) { !hub.player.isPlaying }
        assertTrue(GalratorApp.settings.v.timeSaved > 1.5)
    }

    @Test
    fun aCutPlayedOnPurposeIsPlayedThroughOnceThenSkippedOnTheNextPass() {
        val ep = episode()
        lib.saveAnalysis(Analysis(ep.id, "", segments = listOf(Segment("ad1", 2.0, 4.0, "ad", "Seed shop"))))
        hub.play(ep, autoAdvance = false)
        assertTrue(runUntil(5000) { hub.ui.value.skips.isNotEmpty() })
        hub.playCut("ad1")
        val heard = mutableListOf<Double>()
        assertTrue(runUntil(20000) { heard += at; at > 4.5 })
        assertTrue("$heard", heard.any { it in 2.5..3.8 })
        hub.seek(1.5)
        val next = mutableListOf<Double>()
        assertTrue(runUntil(20000) { next += at; at > 4.5 })
        assertTrue("$next", next.none { it in 2.5..3.8 })
        assertEquals("ad1", hub.ui.value.lastSkipId)
    }

    @Test
    fun aSwearInTheTranscriptIsMutedAtItsTimeAndCounted() {
        GalratorApp.settings.update { copy(cleanListening = true) }
        val ep = episode()
        lib.saveAnalysis(Analysis(ep.id, "", transcript = listOf(Line(0.0, 2.0, "Welcome to the garden."), Line(3.0, 4.0, "Oh Shit."))))
        val volumes = mutableListOf<Pair<Double, Float>>()
        hub.player.addListener(object : Player.Listener {
            override fun onVolumeChanged(volume: Float) { volumes += at to volume }
        })
        hub.play(ep)
        assertTrue(runUntil(20000) { at > 5.0 })
        val muted = volumes.filter { it.second == 0f }.map { it.first }
        assertTrue(muted.isNotEmpty() && muted.all { it in 3.0..4.5 })
        assertEquals(1f, hub.player.volume)
        hub.toggle()
        runUntil(500) { !hub.player.isPlaying }
        assertEquals(1, GalratorApp.settings.v.wordsMuted)
    }

    @Test
    fun theSleepTimerAtTheEndOfAChapterFadesAndPausesThere() {
        val ep = episode()
        lib.saveAnalysis(Analysis(ep.id, "", showChapters = listOf(Chapter(0.0, "Welcome"), Chapter(2.5, "Seedlings"), Chapter(6.0, "Watering"))))
        hub.play(ep)
        assertTrue(runUntil(20000) { hub.ui.value.chapters.size == 3 && at > 2.6 })
        hub.setSleepEndOfChapter()
        assertEquals(6.0, hub.ui.value.sleepChapterEnd!!, 0.01)
        val volumes = mutableListOf<Float>()
        assertTrue(runUntil(20000) { volumes += hub.player.volume; !hub.player.playWhenReady })
        assertEquals(6.0, at, 1.0)
        assertTrue(volumes.any { it > 0.1f && it < 0.9f })
        assertEquals(null, hub.ui.value.sleepAt)
    }

    @Test
    fun speedIsTheShowsOrTheDefaultAndVoiceBoostRunsInTheAudioChain() {
        GalratorApp.settings.update { copy(speed = 1.2f, voiceBoost = true) }
        hub.play(episode(rules = ShowRules(speed = 1.5f)), autoAdvance = false)
        assertEquals(1.5f, hub.player.playbackParameters.speed)
        hub.player.release()
        (ctx as GalratorApp).start()
        assertTrue(hub.boost.on)
        hub.play(episode(n = 1))
        assertEquals(1.2f, hub.player.playbackParameters.speed)
        assertTrue(runUntil(20000) { at > 0.5 })
        assertTrue(hub.boost.isActive)
    }

    @Test
    fun theSessionAnswersPlayPauseAndTheControllerAppsCommands() {
        val ep = episode()
        lib.saveAnalysis(Analysis(ep.id, "", showChapters = listOf(Chapter(0.0, "Welcome"), Chapter(6.0, "Watering"))))
        hub.play(ep, autoAdvance = false)
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        assertEquals(service, PlaybackService.running)
        // The controller app shares this test's uid.
        shadowOf(ctx.packageManager).setPackagesForUid(android.os.Process.myUid(), ctx.packageName, "app.kompaktkeys")
        val keys = object : ContextWrapper(ctx) { override fun getPackageName() = "app.kompaktkeys" }
        val future = MediaController.Builder(keys, PlaybackService.session.token).buildAsync()
        assertTrue(runUntil(10000) { future.isDone })
        val controller = future.get()
        controller.play()
        assertTrue(runUntil(20000) { hub.player.isPlaying })
        controller.pause()
        assertTrue(runUntil(1000) { !hub.player.playWhenReady })
        controller.sendCustomCommand(SessionCommand("app.kompaktkeys.next_chapter", Bundle.EMPTY), Bundle.EMPTY)
        assertTrue(runUntil(1000) { at >= 6.0 })
        controller.sendCustomCommand(SessionCommand("app.kompaktkeys.sleep_15", Bundle.EMPTY), Bundle.EMPTY)
        assertTrue(runUntil(1000) { hub.ui.value.sleepPausedLeft == 15 * 60_000L })
        controller.release()
    }

    @Test
    fun playingPostsTheMediaNotificationNamingTheEpisodeAndTheServiceRunsInTheForeground() {
        val service = shadowOf(Robolectric.buildService(PlaybackService::class.java).create().get())
        hub.play(episode())
        assertTrue(runUntil(20000) { service.lastForegroundNotification != null })
        val posted = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("garden-hour-0", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertFalse(service.isForegroundStopped)
    }

    @Test
    fun theLastEpisodeAndPositionAreRestoredAtTheNextStart() {
        hub.play(episode())
        assertTrue(runUntil(20000) { hub.player.isPlaying })
        hub.seek(3.0)
        hub.toggle()
        runUntil(200) { false }
        assertTrue(lib.saveNow())
        hub.player.release()
        (ctx as GalratorApp).start()
        hub.restoreLast() // as MainActivity.onCreate does
        assertTrue(runUntil(10000) { hub.player.mediaItemCount == 1 })
        assertEquals("garden-hour-0", hub.ui.value.episodeId)
        assertEquals(3.0, at, 0.1)
        assertFalse(hub.player.playWhenReady)
    }
}
