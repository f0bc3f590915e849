/*
 * Home as the listener uses it, from the app's start with two followed shows: refresh from the
 * top bar and its banner; each tab lists what the library holds (My feed grouped and sorted, shows
 * as a list and a grid, latest, playlists, snips, downloads with their sizes); an episode row
 * plays, opens, is marked played and deleted (Undo brings it back, else its download goes when
 * the banner ends); picking several marks them played or puts them in a new playlist; a
 * download's row removes it and a played one's marks it unplayed; a show row asks before it
 * unfollows; the mini player opens the player and plays or pauses.
 */
package app.galrator.android.ui

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import app.galrator.android.Actions
import app.galrator.android.AppRun
import app.galrator.android.GalratorApp
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import app.galrator.android.lib
import app.galrator.android.model.EditState
import app.galrator.android.model.Playlist
import app.galrator.android.model.Snip
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class HomeTest {
    // The episodes are a month old: none is among the latest releases unless a test makes it so.
    private val run = AppRun("garden-hour", "night-market").apply { newest = Podcasts.monthAgo() }
    private val ui = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(run).around(ui)

    private val stack get() = ui.activity.stack.toList()
    private fun episode(title: String) = lib.state.value.episodes.values.first { it.title == title }
    private fun text(s: String): SemanticsNodeInteraction = ui.onNodeWithText(s, useUnmergedTree = true)

    /** Opens the tab [name], turning the tab row's page when it is on the next one. */
    private fun tab(name: String) {
        ui.waitForIdle()
        if (ui.onAllNodesWithText(name).fetchSemanticsNodes().isEmpty()) ui.onNodeWithText("My feed").performTouchInput { swipeLeft(350f, 0f) }
        ui.onNodeWithText(name).performClick()
    }

    /** Runs the main looper (and lets background work go on) until [done]. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: " + Feedback.state.value?.text + ui.onRoot().printToString() }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        ui.waitForIdle()
    }

    /** Goes back as the system back does. */
    private fun back() {
        ui.waitForIdle()
        ui.runOnUiThread { ui.activity.onBackPressedDispatcher.onBackPressed() }
        ui.waitForIdle()
    }

    /** Swipes [row] left far enough to open its buttons (not so far that it deletes). */
    private fun openRow(row: SemanticsNodeInteraction) = row.performTouchInput { swipeLeft(right - 2f, right - 220f) }

    @Before
    fun everyTab() {
        GalratorApp.settings.update { copy(snipsTab = true, hiddenTabs = emptySet(), hideExplicit = false) }
    }

    @Test
    fun refreshFromTheTopBarShowsTheBanner() {
        // The refresh button, the first after search in the top bar, has no description of its own.
        ui.onAllNodes(hasClickAction() and hasAnySiblingDescribed("Search") and !hasContentDescription("Search")).onFirst().performClick()
        until { Feedback.state.value?.text == "No new episodes" }
        ui.onNodeWithText("No new episodes").assertExists()
    }

    private fun hasAnySiblingDescribed(s: String) = androidx.compose.ui.test.hasAnySibling(hasContentDescription(s))

    @Test
    fun eachTabListsWhatTheLibraryHolds() {
        GalratorApp.settings.update { copy(groupFeed = true) }
        lib.updateEpisode(episode("Planting Tomatoes").id) { it.copy(state = EditState(kind = "done")) }
        lib.updateEpisode(episode("Winter Beds").id) { it.copy(editRequested = true, state = EditState(kind = "queued")) }
        lib.updateEpisode(episode("Lanterns").id) { it.copy(position = 60.0) }
        for ((heading, title) in listOf("Ready" to "Planting Tomatoes", "Editing" to "Winter Beds", "In progress" to "Lanterns")) {
            text(heading).assertExists()
            text(title).assertExists()
        }
        // One list in the feed order: oldest first puts Winter Beds (a day older) above the two newest.
        GalratorApp.settings.update { copy(groupFeed = false, feedSort = "oldest") }
        ui.waitForIdle()
        text("Ready").assertDoesNotExist()
        val tops = listOf("Winter Beds", "Lanterns", "Planting Tomatoes").map { text(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.min(), tops[0])

        tab("Shows")
        text("The Garden Hour").assertExists()
        text("Night Market Stories").assertExists()
        GalratorApp.settings.update { copy(showsLook = "art") }
        text("Night Market Stories").performClick()
        assertEquals(Screen.Show(lib.shows().first { it.title == "Night Market Stories" }.id), stack.last())
        back()

        // Latest holds the releases of the last two weeks.
        lib.updateEpisode(episode("Lanterns").id) { it.copy(pubDate = System.currentTimeMillis()) }
        tab("Latest")
        text("Latest episodes").assertExists()
        text("Lanterns").assertExists()

        lib.edit { it.copy(playlists = listOf(Playlist(name = "Commute", episodeIds = listOf(episode("Lanterns").id)))) }
        tab("Playlists")
        text("Commute").assertExists()

        GalratorApp.snips.all.value = listOf(Snip(episodeId = episode("Lanterns").id, showTitle = "Night Market Stories",
            episodeTitle = "Lanterns", start = 1.0, end = 3.0, quote = "Lanterns light the stalls.", title = "Stall lights"))
        tab("Snips")
        text("Stall lights").assertExists()

        val beds = episode("Winter Beds")
        File(lib.episodesDir, "beds.mp3").writeBytes(ByteArray(2_500_000))
        lib.updateEpisode(beds.id) { it.copy(localFile = "beds.mp3") }
        tab("Downloads")
        text("Winter Beds").assertExists()
        ui.onNode(hasText(sizeText(2_500_000), substring = true), useUnmergedTree = true).assertExists()
    }

    @Test
    fun anEpisodeRowPlaysOpensIsMarkedPlayedAndDeleted() {
        lib.updateEpisode(episode("Planting Tomatoes").id) { it.copy(state = EditState(kind = "done")) }
        lib.updateEpisode(episode("Lanterns").id) { it.copy(state = EditState(kind = "done")) }
        val tomatoes = episode("Planting Tomatoes")
        ui.onNode(hasContentDescription("Play") and hasAnyAncestor(hasText("Planting Tomatoes", substring = true))).performClick()
        until { GalratorApp.player.loaded.value.episodeId == tomatoes.id }
        // The row, not the mini player below that names the loaded episode too.
        ui.onAllNodesWithText("Planting Tomatoes", useUnmergedTree = true).onFirst().performClick()
        assertEquals(Screen.Episode(tomatoes.id), stack.last())
        back()

        openRow(ui.onAllNodesWithText("Planting Tomatoes").onFirst())
        ui.onNodeWithText("Played").performClick()
        until { episode("Planting Tomatoes").played }
        // Lanterns is downloaded and in up next; its delete waits out a banner that offers Undo.
        val lanterns = episode("Lanterns")
        val file = File(lib.episodesDir, "lanterns.mp3").apply { writeBytes(ByteArray(1000)) }
        lib.edit { it.copy(upNext = listOf(lanterns.id)) }
        lib.updateEpisode(lanterns.id) { it.copy(localFile = file.name) }
        openRow(ui.onNodeWithText("Lanterns", substring = true))
        ui.onNodeWithText("Delete").performClick()
        until { episode("Lanterns").dismissed }
        assertEquals(emptyList<String>(), lib.data.upNext)
        ui.onNodeWithText("Undo").performClick()
        until { !episode("Lanterns").dismissed }
        assertEquals(listOf(lanterns.id), lib.data.upNext)
        assertEquals(listOf(file.name, "done"), episode("Lanterns").let { listOf(it.localFile, it.state.kind) })
        assertTrue(file.exists())
        // Deleted again, and the banner ends unanswered: the download goes.
        openRow(ui.onNodeWithText("Lanterns", substring = true))
        ui.onNodeWithText("Delete").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        until { episode("Lanterns").localFile == null }
        assertTrue(!file.exists() && lanterns.id !in lib.awaitingUndo)
    }

    @Test
    fun pickingSeveralEpisodesMarksThemPlayed() {
        for (title in listOf("Planting Tomatoes", "Winter Beds")) lib.updateEpisode(episode(title).id) { it.copy(state = EditState(kind = "done")) }
        text("Planting Tomatoes").performTouchInput { longClick() }
        // The count picks every episode the tab lists.
        ui.onNodeWithText("1 episode").performClick()
        ui.onNodeWithText("Mark played").performSemanticsAction(SemanticsActions.OnClick)
        until { episode("Planting Tomatoes").played && episode("Winter Beds").played }
        assertEquals(false, episode("Lanterns").played)
    }

    @Test
    fun pickedEpisodesGoIntoANewPlaylistThatShowsThem() {
        for (title in listOf("Planting Tomatoes", "Winter Beds")) lib.updateEpisode(episode(title).id) { it.copy(state = EditState(kind = "done")) }
        text("Planting Tomatoes").performTouchInput { longClick() }
        // The count picks every episode the tab lists.
        ui.onNodeWithText("1 episode").performClick()
        until { ui.onAllNodesWithContentDescription("Add 2 episodes to a playlist").fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithContentDescription("Add 2 episodes to a playlist").performSemanticsAction(SemanticsActions.OnClick)
        ui.onNode(hasSetTextAction()).performTextReplacement("Garden")
        ui.onNodeWithText("Create playlist").performClick()
        assertEquals(setOf("Planting Tomatoes", "Winter Beds"),
            lib.data.playlists.single { it.name == "Garden" }.episodeIds.map { lib.episode(it)!!.title }.toSet())
        tab("Playlists")
        text("Garden").performClick()
        text("Planting Tomatoes").assertExists()
        text("Winter Beds").assertExists()
    }

    @Test
    fun aDownloadIsRemovedFromItsRowAndAPlayedEpisodeMarkedUnplayed() {
        for ((title, file) in listOf("Winter Beds" to "beds.mp3", "Lanterns" to "lanterns.mp3")) {
            File(lib.episodesDir, file).writeBytes(ByteArray(1000))
            lib.updateEpisode(episode(title).id) { it.copy(localFile = file) }
        }
        lib.markPlayed(episode("Lanterns").id, true)
        tab("Downloads")
        openRow(text("Winter Beds"))
        ui.onNodeWithText("Remove download").performClick()
        until { episode("Winter Beds").localFile == null }
        openRow(text("Lanterns"))
        ui.onNodeWithText("Mark unplayed").performClick()
        until { !episode("Lanterns").played }
    }

    @Test
    fun unfollowingFromAShowRowAsksFirst() {
        GalratorApp.settings.update { copy(showsLook = "list") }
        tab("Shows")
        openRow(text("The Garden Hour"))
        ui.onNodeWithText("Unfollow").performClick()
        ui.onNodeWithText("Unfollow this show?").assertExists()
        assertEquals(2, lib.shows().size)
        ui.onNodeWithText("Unfollow this show?").performClick()
        until { lib.shows().map { it.title } == listOf("Night Market Stories") }
    }

    @Test
    fun theMiniPlayerOpensThePlayerAndPlaysOrPauses() {
        val lanterns = episode("Lanterns")
        ui.runOnUiThread { Actions.play(lanterns, false) }
        until { GalratorApp.player.loaded.value.episodeId == lanterns.id }
        // The play/pause button tells whether it plays through its selected state.
        val button = ui.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Selected) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
        val before = GalratorApp.player.player.playWhenReady
        button.performClick()
        ui.waitForIdle()
        assertTrue(before != GalratorApp.player.player.playWhenReady)
        text("Lanterns").performClick()
        assertEquals(Screen.Playing, stack.last())
    }
}
