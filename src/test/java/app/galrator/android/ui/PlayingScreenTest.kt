/*
 * The player screen driven through MainActivity with an edited episode in the library (the
 * stand-in's spoken garden episode, downloaded, with its transcript, chapters and an ad cut):
 * transport and scrub, the cut on the bar and the "skipped" line, the chapter, transcript and
 * scripture panes, the audio, sleep and more sheets; and an episode edited by the Gemini stand-in,
 * whose sexual part gets the content notice and whose verse the scripture pane.
 */
package app.galrator.android.ui

import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.Player
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import app.galrator.android.model.Analysis
import app.galrator.android.model.Chapter
import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.Flagged
import app.galrator.android.model.Line
import app.galrator.android.model.Podcast
import app.galrator.android.model.Published
import app.galrator.android.model.ScriptureRef
import app.galrator.android.model.Segment
import app.galrator.android.model.Turn
import app.galrator.android.edit.EditRunner
import app.galrator.android.edit.Gemini
import app.galrator.android.edit.WorkService
import app.galrator.android.play.addPassThroughMp3Decoder
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import stubs.GeminiServer
import stubs.Podcasts

/**
 * Native graphics mode gives captureToImage real pixels, which the cut-on-the-bar test reads. The
 * fixed 360×800 dp screen keeps taps by fraction and bitmap columns stable.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalratorApp::class, qualifiers = "w360dp-h800dp", instrumentedPackages = ["app.galrator.android.play"])
class PlayingScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Adds a one-episode show, "Light", with five spoken lines and one chapter, to the catalogue;
     * only the Gemini test follows it.
     */
    private val podcasts = Podcasts(Podcasts.CATALOGUE + Podcasts.Show("morning-word", "Morning Word", "Eve Stone", false, listOf(
        Podcasts.Episode("Light", listOf("Welcome to morning word.", "Genesis 1:3: And God said, let there be light.",
            "The light came on the first day.", "Now some crude talk about sex.", "That is all for today."), listOf(0.0 to "Welcome")))))
    /**
     * Getters, so each use reads the app's current player and library rather than one captured
     * when the test object was built.
     */
    private val hub get() = GalratorApp.player
    private val lib get() = GalratorApp.lib
    /**
     * Lazy: the first garden-hour episode's audio is built once per test, on first use. Its times
     * hold a start and end in seconds for each spoken line.
     */
    private val spoken by lazy { podcasts.spoken("garden-hour", 0) }
    private val times get() = spoken.times
    /**
     * Player position in seconds; for example, 4200 ms reads as 4.2.
     */
    private val at get() = hub.player.currentPosition / 1000.0
    private lateinit var ep: Episode

    @Before
    fun start() {
        // Runs before any episode is played in the test.
        addPassThroughMp3Decoder()
        // A skip back of 1 s and forward of 2 s give the 4 → 3 → 5 steps of the first test. Sexual
        // skip and the content notice are off so this episode plays without a notice.
        GalratorApp.settings.update { copy(skipBack = 1, skipForward = 2, skipSexual = false, contentNotice = false) }
        // The edited episode: downloaded, its lines as transcript (two speakers), three chapters, the second line cut as an ad.
        val id = "garden-hour-0"
        // mkdirs creates the episodes directory first on a fresh app.
        File(lib.episodesDir.apply { mkdirs() }, "$id.mp3").writeBytes(spoken.audio)
        // Marked done and given its local file, so the player plays the download with the analysis
        // below.
        ep = Episode(id, "show", id, "Planting Tomatoes", 0, "https://media.podcasts.test/episodes/garden-hour/0.mp3",
            localFile = "$id.mp3", duration = spoken.duration, state = EditState("done"))
        val show = Podcast("show", "https://media.podcasts.test/feeds/garden-hour.xml", "The Garden Hour")
        // Replaces the shows with this one and adds the episode under its id.
        lib.edit { d -> d.copy(podcasts = listOf(show), episodes = d.episodes + (id to ep)) }
        // Its publisher material is known, so no fetch's late refresh of the skips races the clock.
        lib.savePublished(id, Published())
        // One text per spoken line, indexed as times is.
        val texts = listOf("Welcome to the garden hour.", "Today we plant tomatoes.", "Start the seeds indoors.", "Water them every morning.", "Thanks for listening.")
        lib.saveAnalysis(Analysis(id, "$id.mp3", spoken.duration,
            showChapters = listOf(Chapter(0.0, "Welcome"), Chapter(times[2].first, "Seedlings"), Chapter(times[3].first, "Watering")),
            segments = listOf(Segment("ad1", times[1].first, times[1].second, "ad", "Seed shop")),
            transcript = texts.indices.map { Line(times[it].first, times[it].second, texts[it]) },
            turns = listOf(Turn(0.0, 0), Turn(times[2].first, 1)),
            scripture = (1..3).map { ScriptureRef(times[it + 1].first, times[it + 1].second, "Genesis 1:$it", "In the beginning the garden grew. ".repeat(14)) },
            sexual = listOf(Flagged(times[3].first, times[3].second))))
    }

    @After
    fun close() {
        // Stops the player so the next test starts with nothing loaded.
        hub.stop()
        podcasts.close()
    }

    /** Loads the episode paused at [from] seconds and opens the player on it. */
    private fun open(from: Double = 0.0) {
        // Both steps run on the UI thread: the episode is loaded paused and the player screen is
        // pushed.
        rule.runOnUiThread {
            hub.play(lib.episode(ep.id)!!, autoAdvance = false)
            rule.activity.stack.add(Screen.Playing)
        }
        // Seeking waits until the skips are computed and the duration is known.
        assertTrue(runUntil(10000) { hub.ui.value.skips.isNotEmpty() && hub.player.duration > 0 })
        rule.runOnUiThread { hub.seek(from) }
        settle()
    }

    /** Runs the clock in [step] ms steps (26: one MP3 frame a turn of the playback thread) until [done]. */
    private fun runUntil(maxMs: Long, step: Long = 26, done: () -> Boolean): Boolean {
        // t counts virtual milliseconds, not wall time.
        var t = 0L
        while (!done() && t < maxMs) {
            // Each turn advances the Compose clock and the main looper by the same step, then
            // drains the player's playback looper. With maxMs 10000 and step 26 this is at most
            // 385 turns.
            rule.mainClock.advanceTimeBy(step); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            shadowOf(hub.player.playbackLooper).idle(); Thread.sleep(1); t += step
        }
        // done() is checked again after settling, so a condition met on the last turn still
        // counts.
        settle()
        return done()
    }

    /** The positions the player was moved to by seeks, in seconds. */
    private fun seeks(): MutableList<Double> = mutableListOf<Double>().also { out ->
        hub.player.addListener(object : Player.Listener {
            // Only seeks are recorded, not discontinuities from cuts or looping; positions are
            // converted from ms to seconds.
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) out += new.positionMs / 1000.0
            }
        })
    }

    /** Lets the UI take in a change (while playing, this runs the clock on: see [press]). */
    private fun settle() = rule.waitForIdle()

    /** Taps [text] that starts playback; reports whether it plays and pauses it again before the UI idles the clock on. */
    private fun press(text: String): Boolean {
        // playWhenReady is read right after the click and before the UI idles, then the player is
        // paused. Otherwise settling would let playback run on and move the position.
        rule.onNodeWithText(text).performClick()
        val playing = hub.player.playWhenReady
        rule.runOnUiThread { hub.player.pause() }
        settle()
        return playing
    }

    /**
     * The click is followed by settling, so the next assertion sees the result.
     */
    private fun click(label: String) = rule.onNodeWithContentDescription(label).performClick().also { settle() }
    private fun tap(text: String) = rule.onNodeWithText(text).performClick().also { settle() }

    @Test
    fun playPauseSkipBackAndAheadAndScrubToATime() {
        // Skip back from 4 s gives 3 s, then skip ahead gives 5 s, checked to within 0.05 s.
        open(4.0)
        click("Skip back")
        assertEquals(3.0, at, 0.05)
        click("Skip ahead")
        assertEquals(5.0, at, 0.05)
        click("Play")
        // Playing must move past 5.2 s, not just set the play flag.
        assertTrue(runUntil(10000) { hub.player.isPlaying && at > 5.2 })
        click("Pause")
        assertFalse(hub.player.playWhenReady)
        // Taps a quarter of the way along the bar at half its height; the position must land
        // within 5% of the duration of that point.
        rule.onNodeWithTag("scrub").performTouchInput { click(percentOffset(0.25f, 0.5f)) }
        settle()
        assertEquals(spoken.duration * 0.25, at, spoken.duration * 0.05)
    }

    @Test
    fun theBarShowsTheCutAndPlayingOverItSkipsItWithTheSkippedLine() {
        open()
        // Captured paused at 0, before any playback changes the bar.
        val bar = rule.onNodeWithTag("scrub").captureToImage().asAndroidBitmap()
        // Dark pixels inside the bar (within its outline) between the times [from] and [to].
        fun dark(from: Double, to: Double) = ((from / spoken.duration * bar.width).toInt() until (to / spoken.duration * bar.width).toInt())
            .sumOf { x -> (3 until bar.height - 3).count { bar.getPixel(x, it) and 0xFF < 200 } }
        // Inside the ad, trimmed by 0.1 s at each end, some pixels are dark.
        assertTrue(dark(times[1].first + 0.1, times[1].second - 0.1) > 0)
        assertEquals(0, dark(times[2].first + 0.1, times[4].second - 0.3))
        rule.runOnUiThread { hub.toggle() }
        // Starts half a second before the ad so playback reaches it on its own.
        rule.runOnUiThread { hub.seek(times[1].first - 0.5) }
        assertTrue(runUntil(20000) { hub.ui.value.lastSkipId == "ad1" })
        // The caption uses the segment's title, in lower case after "Skipped".
        rule.onNodeWithText("Skipped seed shop").assertExists()
        // The skip lands at the ad's end, within 0.1 s.
        assertTrue(at >= times[1].second - 0.1)
    }

    @Test
    fun theChaptersPanePlaysFromAChapterAndLeavesOneOutOfTheEdit() {
        open()
        click("Chapters")
        // Recording starts after open(), so its own seek is not counted.
        val moved = seeks()
        assertTrue(press("Seedlings"))
        // The tap seeks to the Seedlings chapter start.
        assertEquals(times[2].first, moved.last(), 0.01)
        // The third checkbox belongs to the Watering chapter. Clearing it adds a skip whose id
        // carries that chapter's start, and stores the start as disabled.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox))[2].performClick()
        assertTrue(runUntil(5000) { hub.ui.value.skips.any { it.id == "chapter-${times[3].first}" } })
        assertEquals(listOf(times[3].first), lib.analysis(ep.id)!!.disabledChapterStarts)
    }

    @Test
    fun theTranscriptFollowsATapSeeksAKeptCutIsUndoneAndASpeakerIsNamed() {
        open(times[3].first + 0.2)
        click("Transcript")
        rule.onNodeWithText("Water them every morning.", substring = true).assertIsSelected()
        val moved = seeks()
        assertTrue(press("Start the seeds indoors. Water them every morning. Thanks for listening."))
        assertEquals(times[2].first, moved.last(), 0.01)
        rule.onNodeWithText("Keep").performClick()
        // Keep stores the user's choice as false on the ad.
        assertTrue(runUntil(5000) { lib.analysis(ep.id)!!.segments.single().userChoice == false })
        rule.onNodeWithText("Won't cut seed shop").assertExists()
        tap("Undo")
        // Undo resets the choice to null, and the ad's skip returns.
        assertTrue(runUntil(5000) { lib.analysis(ep.id)!!.segments.single().userChoice == null && hub.ui.value.skips.any { it.id == "ad1" } })
        // Turn index 1 is labelled Speaker 2; tapping opens naming for that index.
        tap("Speaker 2")
        assertEquals(Screen.SpeakerName(ep.id, 1), rule.activity.stack.last())
    }

    @Test
    fun theScripturePanePagesAlongWithPlayback() {
        open(times[2].first + 0.1)
        click("Scripture")
        // Reads the number N from the "Page N of" caption.
        val pageShown = {
            val text = rule.onNodeWithText("Page ", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()
            Regex("Page (\\d+) of").find(text)!!.groupValues[1].toInt()
        }
        val first = pageShown()
        rule.runOnUiThread { hub.seek(times[3].second - 0.1) }
        assertTrue(runUntil(3000) { pageShown() > first })
    }

    @Test
    fun theAudioSheetChangesAndResetsTheSpeedAndTogglesSkipSilenceAndBoost() {
        open()
        click("Audio")
        // One step raises the speed to 1.1, on both the player and the stored setting.
        click("+")
        assertEquals(1.1f, hub.player.playbackParameters.speed, 0.001f)
        assertEquals(1.1f, GalratorApp.settings.v.speed, 0.001f)
        tap("Normal")
        assertEquals(1f, hub.player.playbackParameters.speed, 0.001f)
        val smart = GalratorApp.settings.v.smartSpeed
        // The toggle flips the setting and the player's silence skipping together.
        tap("Smart speed")
        assertEquals(!smart, GalratorApp.settings.v.smartSpeed)
        assertEquals(!smart, hub.player.skipSilenceEnabled)
        tap("Voice boost")
        assertTrue(GalratorApp.settings.v.voiceBoost && hub.boost.on)
    }

    @Test
    fun theSleepSheetSetsTheEndOfTheChapterAndOff() {
        // Starts inside the Seedlings chapter, so the chapter's end is the start of Watering.
        open(times[2].first + 0.1)
        click("Sleep timer")
        tap("End of chapter")
        assertEquals(times[3].first, hub.ui.value.sleepChapterEnd!!, 0.01)
        rule.onNodeWithText("Sleep at end of chapter").assertExists()
        click("Sleep timer")
        // Off clears both the chapter end and the timed stop.
        tap("Off")
        assertEquals(null, hub.ui.value.sleepChapterEnd)
        assertEquals(null, hub.ui.value.sleepAt)
    }

    @Test
    fun theSleepSheetsFifteenMinutesCountDownOnTheCaptionAndStopPlayback() {
        open()
        // The short episode plays on in a loop, so it outlasts the timer.
        rule.runOnUiThread { hub.player.repeatMode = Player.REPEAT_MODE_ONE }
        click("Play")
        click("Sleep timer")
        // Taken just before the timer is set, to measure how long playback lasted.
        val set = SystemClock.uptimeMillis()
        tap("15 minutes")
        rule.onNodeWithText("Stopping in 15 minutes").assertExists()
        rule.onNodeWithText("Sleep in 15 min").assertExists()
        // 250 ms steps with a limit of 300000 ms allow up to 1200 turns for the caption to reach
        // 14 minutes.
        assertTrue(runUntil(300_000, 250) { rule.onAllNodesWithText("Sleep in 14 min").fetchSemanticsNodes().isNotEmpty() })
        // The timer holds while the player buffers (as at the loop's turn), so it runs out 15 minutes on or later.
        assertTrue("${hub.player.playerError} ${hub.ui.value}", runUntil(1_800_000, 250) { !hub.player.playWhenReady })
        // Measured on the device uptime clock, which runUntil advances.
        assertTrue(SystemClock.uptimeMillis() - set >= 15 * 60_000)
        assertEquals(null, hub.ui.value.sleepAt)
    }

    @Test
    fun theMoreSheetOpensTheEpisodeShowAndSettingsSnipsAndMarksPlayed() {
        open(2.0)
        val stack = rule.activity.stack
        // For each choice, the sheet opens the screen, the top is checked, then it is popped so
        // the player is on top again.
        for ((choice, screen) in listOf("Episode" to Screen.Episode(ep.id), "Show" to Screen.Show("show"), "Show settings" to Screen.ShowSettings("show"))) {
            click("More")
            tap(choice)
            assertEquals(screen, stack.last())
            rule.runOnUiThread { stack.removeAt(stack.lastIndex) }
            settle()
        }
        click("More")
        tap("Snip this moment")
        // The snip starts at the current position, 2.0 s.
        assertEquals(Screen.SnipEdit(2.0, ep.id, null), stack.last())
        rule.runOnUiThread { stack.removeAt(stack.lastIndex) }
        settle()
        click("More")
        tap("Mark played")
        assertTrue(lib.episode(ep.id)!!.played)
        // Marking played also takes the player screen off the stack.
        assertFalse(Screen.Playing in stack)
    }

    @Test
    fun anEditedEpisodesSexualPartGetsTheNoticeThatCountsDownOrSkipsAndItsVerseTheScripturePane() {
        val gemini = GeminiServer()
        try {
            // Gemini's model list, its load time and its used-up set are shared, so they are
            // cleared. Models then load from this server.
            Gemini.models.value = emptyList()
            Gemini.loadedAt = 0
            Gemini.usedUp.clear()
            // Notice on, editor Gemini with the server's key, and Wi-Fi-only off, so the edit can
            // start.
            GalratorApp.settings.update { copy(editor = "gemini", geminiKey = GeminiServer.KEY, transcriber = "device", wifiOnly = false, contentNotice = true) }
            val url = podcasts.feedUrl("morning-word")
            runBlocking { Actions.follow(url).await() }
            // Turns on scripture for the followed show before its edit is requested.
            lib.updateRules(url) { it.copy(scripture = true) }
            val word = lib.episodes(url).single()
            Actions.requestEdit(word, false)
            // WorkService starts as the system starts it; Robolectric reads no MP3, so the download's length is told.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(lib.episodesDir, "${word.id}.mp3").path),
                MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg"); setLong(MediaFormat.KEY_DURATION, (word.duration!! * 1e6).toLong()) }, ByteArray(0))
            // Takes queued service starts until the WorkService one; if none is queued, first()
            // throws.
            val start = generateSequence { shadowOf(GalratorApp.app).nextStartedService }.first { it.component?.className == WorkService::class.java.name }
            // Runs the service's start command by hand, since Robolectric does not start services
            // on its own.
            Robolectric.buildService(WorkService::class.java, start).create().startCommand(0, 1)
            val until = System.currentTimeMillis() + 60_000
            // Wall-clock limit of 60 s. Each pass runs one 26 ms step, because done is always
            // false.
            while (!lib.episode(word.id)!!.state.isDone && System.currentTimeMillis() < until) runUntil(26) { false }
            // On failure, the message shows the episode and the edit in progress.
            assertTrue("${lib.episode(word.id)} ${EditRunner.current.value}", lib.episode(word.id)!!.state.isDone)
            val flagged = lib.analysis(word.id)!!.sexual.single()
            rule.runOnUiThread {
                hub.play(lib.episode(word.id)!!, autoAdvance = false)
                rule.activity.stack.add(Screen.Playing)
            }
            // Waits for chapters and a known duration before seeking into the flagged part.
            assertTrue(runUntil(10000) { hub.ui.value.chapters.isNotEmpty() && hub.player.duration > 0 })
            // Playing into the flagged part pauses for the notice, whose countdown plays on.
            for (skip in listOf(false, true)) {
                // Starts half a second before the flagged part and plays.
                rule.runOnUiThread { hub.seek(flagged.start - 0.5); hub.resume() }
                assertTrue(runUntil(5000) { Actions.noticeGate.current != null })
                assertFalse(hub.player.playWhenReady)
                rule.onNodeWithText("Playing in 5 s").assertExists()
                // 7000 ms covers the 5 s countdown with some slack.
                if (skip) tap("Skip") else assertTrue(runUntil(7000) { hub.player.playWhenReady })
                assertEquals(null, Actions.noticeGate.current)
                // Either way playback resumes; a skip must also land at or past the flagged end.
                assertTrue(hub.player.playWhenReady && (!skip || at >= flagged.end - 0.05))
                rule.runOnUiThread { hub.player.pause() }
            }
            // At the verse (with no banner left by earlier tests taking the pane's room), its page shows it.
            rule.runOnUiThread { clearBanners(); hub.seek(lib.analysis(word.id)!!.scripture.single().start) }
            click("Scripture")
            // The pane shows the verse from the episode's own line.
            rule.onNodeWithText("And God said", substring = true).assertExists()
        } finally {
            // Runs in finally, so the server closes even when an assertion fails.
            gemini.close()
        }
    }
}
