/*
 * Finding and following shows and setting them up, driven through MainActivity with the
 * podcast-hosting and search stand-in serving: search and preview and follow, a follow link's
 * preview follows, take one episode, import OPML, the show page's refresh and settings, Play on
 * its rows, every show setting (and one changed while an episode plays), the instructions, and
 * unfollowing with its edited episodes kept or dropped.
 */
package app.galrator.android.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import app.galrator.android.feeds.SearchResult
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
class ShowScreensTest {
    @get:Rule
    val ui = createAndroidComposeRule<MainActivity>()
    /**
     * A copy, so that replacing an entry, as the refresh test does, leaves Podcasts.CATALOGUE
     * itself unchanged for other tests.
     */
    private val catalogue = Podcasts.CATALOGUE.toMutableList()
    private val podcasts = Podcasts(catalogue)
    private val garden = podcasts.feedUrl("garden-hour")
    /**
     * Read through a getter at each use rather than stored when the test class is built.
     */
    private val lib get() = GalratorApp.lib

    /** Banners left by other tests go first, so each test sees its own. */
    @Before
    fun noBannerLeft() = ui.runOnUiThread { clearBanners() }

    @After
    fun stop() = podcasts.close()

    /**
     * Polls for up to 20 s until at least one node shows text; waitUntil throws on timeout, which
     * fails the test.
     */
    private fun waitFor(text: String) =
        ui.waitUntil(20_000) { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitUntil(done: () -> Boolean) = ui.waitUntil(20_000, done)

    /** Scrolls the page's list to [text] and taps it. */
    private fun tap(text: String) {
        // onNode needs exactly one scrollable node on the page; scrolling first brings rows of a
        // lazy list into composition, where onNodeWithText can find them.
        ui.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        ui.onNodeWithText(text).performClick()
        // Lets the tap's state change settle before the next tap or assertion reads it.
        ui.waitForIdle()
    }

    /**
     * Subscribes on the test thread, blocking until lib.subscribe returns; its result is what
     * deleteShow takes below.
     */
    private fun follow(url: String) = runBlocking { lib.subscribe(url, true, null) }

    /**
     * Reads the podcast afresh on each call, so asserts see the rules as last saved; the !! fails
     * the test if garden is not followed.
     */
    private fun rules() = lib.podcast(garden)!!.rules

    @Test
    fun aWordOfTheTitleFindsTheShowAndItsPreviewFollowsIt() {
        ui.open(Screen.Add)
        ui.onNode(hasSetTextAction()).performTextInput("garden")
        // The keyboard action submits the typed query.
        ui.onNode(hasSetTextAction()).performImeAction()
        waitFor("The Garden Hour")
        ui.onNodeWithText("The Garden Hour").performClick()
        waitFor("Planting Tomatoes")
        ui.onNodeWithText("Add show").performClick()
        // Following finishes asynchronously, so this waits until the show page, keyed by the feed
        // URL, is on top of the stack.
        waitUntil { ui.activity.stack.last() == Screen.Show(garden) }
        assertEquals(listOf("The Garden Hour"), lib.shows().map { it.title })
    }

    @Test
    fun aFollowLinkOpensThePreviewThatFollowsTheShow() {
        // Uri.encode escapes the feed URL so its own colon, slashes and query do not split the
        // follow link's query.
        ui.runOnUiThread { ui.activity.openFromIntent(Intent(Intent.ACTION_VIEW, Uri.parse("galrator://follow?url=" + Uri.encode(garden)))) }
        waitFor("Planting Tomatoes")
        ui.onNodeWithText("Add show").performClick()
        waitUntil { ui.activity.stack.last() == Screen.Show(garden) }
        assertEquals(listOf("The Garden Hour"), lib.shows().map { it.title })
    }

    @Test
    fun aPreviewRowTakesThatOneEpisodeAndOpensIt() {
        ui.open(Screen.ShowPreview(SearchResult("The Garden Hour", "Ada Green", garden, null, false)))
        waitFor("Planting Tomatoes")
        ui.onNodeWithText("Planting Tomatoes").performClick()
        waitUntil { ui.activity.stack.last() is Screen.Episode }
        val id = (ui.activity.stack.last() as Screen.Episode).episodeId
        assertEquals("Planting Tomatoes", lib.episode(id)?.title)
        // The tapped episode is in the library, yet no show is followed.
        assertTrue(lib.shows().isEmpty())
    }

    @Test
    fun anOpmlFileFollowsEveryShowInIt() {
        val file = File.createTempFile("shows", ".opml").apply {
            deleteOnExit()
            // Two outlines, one for each catalogue feed, so the banner below counts 2 of 2.
            writeText("""<?xml version="1.0"?><opml version="2.0"><body>""" +
                """<outline text="Garden" type="rss" xmlUrl="$garden"/>""" +
                """<outline text="Night" type="rss" xmlUrl="${podcasts.feedUrl("night-market")}"/></body></opml>""")
        }
        ui.open(Screen.Add)
        ui.onNodeWithText("Import OPML").performClick()
        val shadow = shadowOf(ui.activity)
        // Robolectric records the picker that was started for a result; receiveResult answers it
        // with RESULT_OK and the temp file's URI, as the picker would.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("Imported 2 of 2 shows")
        assertEquals(setOf("The Garden Hour", "Night Market Stories"), lib.shows().map { it.title }.toSet())
    }

    @Test
    fun theShowPageRefreshesItsFeedAndOpensItsSettings() {
        follow(garden)
        ui.open(Screen.Show(garden))
        // The explicit episode is hidden (a fresh install hides explicit episodes) and counted.
        waitFor("Planting Tomatoes")
        ui.onNodeWithText("Winter Beds").assertDoesNotExist()
        ui.onNodeWithText("Explicit shows hidden").assertExists()
        // The show puts out a third episode; the bar's buttons are back, refresh, settings.
        val show = catalogue[0]
        // Rebuilds entry 0 with one more episode; the refresh below expects exactly one new
        // episode on the garden page, so entry 0 is the followed show.
        catalogue[0] = Podcasts.Show(show.slug, show.title, show.author, show.explicit,
            show.episodes + Podcasts.Episode("Spring Beds", listOf("Spring is here."), listOf(0.0 to "Spring")), show.trailer)
        // Indexes follow the tree order of clickable nodes, so a new clickable element placed
        // before the refresh button would shift them.
        ui.onAllNodes(hasClickAction())[1].performClick()
        waitFor("1 new episode")
        // performScrollToNode fails when no node matches, so this also checks that Spring Beds is
        // listed.
        ui.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Spring Beds"))
        ui.onAllNodes(hasClickAction())[2].performClick()
        assertEquals(Screen.ShowSettings(garden), ui.activity.stack.last())
    }

    @Test
    fun everyShowSettingChangesTheShowsRules() {
        follow(garden)
        ui.open(Screen.ShowSettings(garden))
        // Each group opens a sub-page; the two taps after it pick the editing mode and the chapter
        // mode.
        tap("Editing")
        tap("Transcript")
        tap("Never")
        assertEquals(listOf("transcript", "never"), listOf(rules().mode, rules().chapterMode))
        // Pops the sub-page on the activity's thread, returning to the settings list as back
        // would.
        ui.activity.runOnUiThread { ui.activity.stack.removeAt(ui.activity.stack.lastIndex) }
        tap("New episodes")
        tap("Ask me for each new episode")
        tap("Up to 10 episodes")
        // feedLimit is turned into text so that the pair compares as two strings.
        assertEquals(listOf("ask", "10"), listOf(rules().newEpisodes, rules().feedLimit.toString()))
        ui.activity.runOnUiThread { ui.activity.stack.removeAt(ui.activity.stack.lastIndex) }
        tap("What to cut")
        tap("Intro")
        tap("Cuts")
        // One tap adds intro to skipKinds; the Cuts tap turns enabled off, so enabled starts on.
        assertEquals(listOf(true, false), listOf("intro" in rules().skipKinds, rules().enabled))
        ui.activity.runOnUiThread { ui.activity.stack.removeAt(ui.activity.stack.lastIndex) }
        tap("Listening")
        tap("1.5×")
        ui.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Skip the last"))
        // By the assert below, the first + raises the intro skip and the second raises the outro
        // skip, each reaching 5.0 in one press.
        ui.onAllNodesWithText("+")[0].performClick()
        ui.onAllNodesWithText("+")[1].performClick()
        tap("Clean listening")
        tap("Christian show")
        // 1.5f must stay a Float: list equality compares elements with equals, and a Double 1.5
        // would not match.
        assertEquals(listOf(1.5f, 5.0, 5.0, true, true), listOf(rules().speed, rules().skipIntroSeconds, rules().skipOutroSeconds,
            rules().cleanListening, rules().scripture))
        ui.activity.runOnUiThread { ui.activity.stack.removeAt(ui.activity.stack.lastIndex) }
        // Back on the settings list, this choice sets order with no sub-page to pop.
        tap("Oldest first")
        assertEquals("oldest", rules().order)
    }

    @Test
    fun playOnARowOfTheShowPagePlaysIt() {
        follow(garden)
        ui.open(Screen.Show(garden))
        waitFor("Planting Tomatoes")
        // Checked right after the click with no polling: the row's Play has loaded the episode and
        // set playWhenReady by then.
        ui.onAllNodesWithContentDescription("Play")[0].performClick()
        val hub = GalratorApp.player
        assertEquals("Planting Tomatoes", lib.episode(hub.ui.value.episodeId!!)!!.title)
        assertTrue(hub.player.playWhenReady)
        // Stopped on the UI thread before the test ends.
        ui.runOnUiThread { hub.stop() }
    }

    @Test
    fun aShowSettingChangedWhileAnEpisodePlaysReachesThePlayersSkips() {
        follow(garden)
        val hub = GalratorApp.player
        // Plays straight from the hub, on the UI thread, so an episode is loaded before the
        // settings open.
        ui.runOnUiThread { hub.play(lib.episodes(garden).first { it.title == "Planting Tomatoes" }) }
        ui.open(Screen.ShowSettings(garden))
        tap("Listening")
        ui.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Skip the last"))
        // The first + is the intro skip, as in the test above.
        ui.onAllNodesWithText("+")[0].performClick()
        // The refresh waits 300 ms on the player's thread before it places the skips.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); hub.ui.value.skips.any { it.id == "intro" } }
        ui.runOnUiThread { hub.stop() }
    }

    @Test
    fun theInstructionsPageSavesTheShowsText() {
        follow(garden)
        ui.open(Screen.ShowSettings(garden))
        tap("Instructions")
        ui.onNode(hasSetTextAction()).performTextInput("Cut the weather report.")
        ui.onNodeWithText("Done").performClick()
        assertEquals("Cut the weather report.", rules().customInstructions)
        assertEquals(Screen.ShowSettings(garden), ui.activity.stack.last())
    }

    @Test
    fun unfollowingKeepsTheEditedEpisodesOrDropsTheRest() {
        val show = follow(garden)
        // Sorted by title, edited is Planting Tomatoes and plain is Winter Beds; destructuring
        // takes the first two.
        val (edited, plain) = lib.episodes(garden).sortedBy { it.title }
        // One was edited (its analysis saved), the other only listened to a little.
        for (e in listOf(edited, plain)) File(lib.analysisDir, e.id + ".json").writeText("{}")
        lib.updateEpisode(edited.id) { it.copy(editRequested = true) }
        ui.open(Screen.Show(garden))
        // deleteShow asks first; Keep episodes answers the question.
        ui.runOnUiThread { Actions.deleteShow(show) }
        ui.onNodeWithText("Keep episodes").performClick()
        // Keeping leaves both analysis files in place.
        assertTrue(listOf(edited, plain).all { File(lib.analysisDir, it.id + ".json").exists() })
        // Unfollowed again, and the banner goes by unanswered: only the edited episode keeps its files.
        ui.runOnUiThread { Actions.deleteShow(show) }
        ui.waitForIdle()
        // Expires the active banner at once and runs its onExpire, as its timeout would; with no
        // banner, nothing runs.
        ui.runOnUiThread { Feedback.queue.active?.let { Feedback.queue.expire(it.id)?.onExpire?.invoke() } }
        // Only the episode with editRequested keeps its analysis file.
        assertEquals(listOf(true, false), listOf(edited, plain).map { File(lib.analysisDir, it.id + ".json").exists() })
    }
}
