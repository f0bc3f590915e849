/*
 * The snip screens driven through MainActivity: a snip cut from transcript lines around the moment
 * (the Gemini stand-in picks the range and writes title and summary), previewed and saved; the
 * snips list editing, deleting and bringing back a quick snip; each tool page connecting, taking a
 * snip and disconnecting; auto-send; naming a speaker (Save, or the keyboard's done key).
 */
package app.galrator.android.ui

import android.app.Activity
import android.content.Intent
import android.provider.DocumentsContract
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import app.galrator.android.Actions
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import app.galrator.android.app
import app.galrator.android.edit.SnipExport
import app.galrator.android.edit.SnipExportTest
import app.galrator.android.lib
import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode
import app.galrator.android.model.Line
import app.galrator.android.model.Podcast
import app.galrator.android.model.Snip
import app.galrator.android.model.Speaker
import app.galrator.android.model.Turn
import app.galrator.android.player
import app.galrator.android.settings
import app.galrator.android.snips
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.GeminiServer
import stubs.NotionServer
import stubs.ReadwiseServer

@RunWith(RobolectricTestRunner::class)
class SnipScreensTest {
    @get:Rule
    val ui = createAndroidComposeRule<MainActivity>()
    /**
     * Started with each test instance and closed in close.
     */
    private val gemini = GeminiServer()
    private val episode = Episode("e1", "p1", "g1", "Summer Beds", 0, "https://a.test/1.mp3")
    /**
     * Five 5-second lines from 100 s: 100–105, 105–110, 110–115 (deep water every), 115–120 and
     * 120–125.
     */
    private val lines = listOf("So that was the news.", "Tomatoes want", "deep water every", "third day.", "Next up is peppers.")
        .mapIndexed { i, text -> Line(100.0 + i * 5, 105.0 + i * 5, text) }

    @Before
    fun library() {
        // Picks the gemini editor with the server's key, so the snip editor's pick comes from
        // GeminiServer.
        settings.update { copy(editor = "gemini", geminiKey = GeminiServer.KEY) }
        // Replaces podcasts and episodes wholesale with one show and its one episode, keyed p1 and
        // e1.
        lib.edit { it.copy(podcasts = listOf(Podcast("p1", "https://a.test/garden.xml", "Garden Hour")), episodes = mapOf("e1" to episode)) }
        // The saved transcript is what the snip editor reads; speaker 1 starts a turn at 100 s,
        // before every line.
        lib.saveAnalysis(Analysis("e1", "e1.mp3", transcript = lines, speakers = listOf(Speaker(1)), turns = listOf(Turn(100.0, 1))))
        // Clears banners that a previous test may have left.
        clearBanners()
    }

    @After
    fun close() = gemini.close()

    private fun waitFor(done: () -> Boolean) = ui.waitUntil(15_000) { done() }

    /** Opens the snip editor at 112 s (Snip pressed in "deep water every") and waits for its lines (read in the background) and the AI's pick. */
    private fun editorWithPick() {
        ui.open(Screen.SnipEdit(112.0, "e1", null))
        waitFor { ui.onAllNodesWithText(lines.last().text).fetchSemanticsNodes().isNotEmpty() }
        // No indeterminate progress bar left on the page is taken as the pick having arrived.
        waitFor { ui.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aSnipIsCutFromTheLinesTheAiPicksPreviewedAndSavedWithTitleAndSummary() {
        ui.runOnUiThread { player.play(episode, false) }
        editorWithPick()
        // The AI narrowed the first pick (the last 30 s) to the sentence; one tap adds the next line.
        ui.onNodeWithText("Next up is peppers.").performClick()
        // The Compose clock is held so that no frames run between the Play tap and the check
        // below; it is released just after.
        ui.mainClock.autoAdvance = false
        ui.onNodeWithContentDescription("Play chosen part").performClick()
        // The preview plays the chosen part from its first line.
        assertEquals(105_000L to true, player.player.currentPosition to player.player.playWhenReady)
        ui.mainClock.autoAdvance = true
        // The label takes the filled button's content colour: white on its black block.
        val label = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the label's layout; single() also
        // checks that there is exactly one.
        ui.onNodeWithText("Save").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(label)
        assertEquals(Color.White, label.single().layoutInput.style.color)
        ui.onNodeWithText("Save").performClick()
        // Waits until the one snip has a non-empty summary.
        waitFor { snips.all.value.singleOrNull()?.summary?.isNotEmpty() == true }
        val saved = snips.all.value.single()
        // The quote joins the chosen lines with spaces; start and end are the first line's start
        // and the last line's end.
        assertEquals(listOf<Any>("Tomatoes want deep water every third day. Next up is peppers.", 105.0, 125.0, "Summer Beds"),
            listOf(saved.quote, saved.start, saved.end, saved.episodeTitle))
        assertTrue(saved.title.isNotBlank() && ui.activity.stack.last() !is Screen.SnipEdit)
    }

    @Test
    fun aQuickSnipIsListedEditedDeletedAndBroughtBackByUndo() {
        // Saved as the player's More sheet does without a transcript: the last 30 seconds.
        Actions.saveSnip(32.0, 62.0, "e1", "", null)
        // A snip saved this way gets the title Untitled snip.
        waitFor { snips.all.value.singleOrNull()?.title == "Untitled snip" }
        ui.open(Screen.Snips)
        ui.onNodeWithText("Untitled snip").performClick()
        // The first text field on the edit page is the title.
        ui.onAllNodes(hasSetTextAction())[0].performTextReplacement("Garden notes")
        ui.onNodeWithText("Save").performClick()
        assertEquals("Garden notes", snips.all.value.single().title)
        ui.onNodeWithText("Delete").performClick()
        // Delete empties the list at once while the Undo banner is up.
        ui.onNodeWithText("No snips yet").assertExists()
        ui.onNodeWithText("Undo").performClick()
        ui.onAllNodesWithText("Garden notes").onFirst().assertExists()
        // Undo brings back the same range, not a new one.
        assertEquals(listOf(32.0, 62.0), snips.all.value.single().let { listOf(it.start, it.end) })
    }

    /** Sends the one saved snip to [label]'s tool from the snips list, then returns to the tool page. */
    private fun sendFromList(label: String) {
        ui.open(Screen.Snips)
        ui.onNodeWithText("Watering").performClick()
        ui.onNodeWithText(label).performClick()
        // sent gains an entry once the tool has the snip.
        waitFor { snips.all.value.single().sent.isNotEmpty() }
        // Back returns from the list to the tool page, whose Disconnect button is used next.
        ui.onNodeWithContentDescription("Back").performClick()
    }

    private fun disconnect(tool: SnipExport.Tool) {
        // The "Sent to" banner is closed first, so that it does not cover the button.
        ui.onNodeWithContentDescription("Close").performClick()
        // The button may sit below the fold, so it is scrolled into view first.
        ui.onNodeWithText("Disconnect").performScrollTo().performClick()
        // Once disconnected, the page no longer offers Disconnect.
        ui.onNodeWithText("Disconnect").assertDoesNotExist()
        assertEquals(false, SnipExport.isConnected(tool))
    }

    /**
     * The snip that every tool test sends; its title is what sendFromList taps.
     */
    private val watering = Snip(episodeId = "e1", showTitle = "Garden Hour", episodeTitle = "Summer Beds", start = 100.0, end = 105.0,
        quote = "Water deeply.", title = "Watering")

    @Test
    fun notionAndReadwiseConnectWithAKeyTakeASnipAndDisconnect() {
        // Both servers stay up for both rounds and close when the block ends.
        NotionServer().use { notion ->
            ReadwiseServer().use { readwise ->
                for ((tool, key) in listOf(SnipExport.Tool.Notion to NotionServer.KEY, SnipExport.Tool.Readwise to ReadwiseServer.KEY)) {
                    // Each round replaces the list with one snip, since sendFromList and its wait
                    // use single().
                    snips.all.value = listOf(watering.copy(id = tool.id))
                    ui.open(Screen.SnipTool(tool.id))
                    ui.onNode(hasSetTextAction()).performTextInput(key)
                    ui.onNodeWithText("Connect").performClick()
                    // Connecting completes in the background, so this waits until the tool reports
                    // connected.
                    waitFor { SnipExport.isConnected(tool) }
                    sendFromList(tool.label)
                    disconnect(tool)
                }
                // Notion received the title among a page's properties; Readwise got the quote as
                // its only highlight's text.
                assertTrue("Watering" in notion.objects.last()["properties"].toString())
                assertEquals("Water deeply.", readwise.highlights.single()["text"])
            }
        }
    }

    @Test
    fun obsidianConnectsWithAPickedFolderTakesASnipAndDisconnects() {
        // The folder that the snip file lands in, under the app's cache directory.
        val folder = File(app.cacheDir, "vault/Podcasts").apply { mkdirs() }
        // Registers the test's Folder provider at its authority so that the tree URI below
        // resolves through it.
        Robolectric.buildContentProvider(SnipExportTest.Folder::class.java).create(SnipExportTest.Folder.AUTHORITY)
        snips.all.value = listOf(watering)
        ui.open(Screen.SnipTool("obsidian"))
        ui.onNodeWithText("Choose folder").performClick()
        val activity = shadowOf(ui.activity)
        // A tree URI whose document id is the folder path with a primary: prefix.
        val tree = DocumentsContract.buildTreeDocumentUri(SnipExportTest.Folder.AUTHORITY, "primary:" + folder.path)
        // Answers the folder picker as the system would, on the UI thread.
        ui.runOnUiThread { activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(tree)) }
        ui.onNodeWithText("Snips are saved in ${folder.path}").assertExists()
        sendFromList("Obsidian")
        // Exactly one file is written, with the quote as a Markdown quote line.
        assertTrue("> Water deeply." in folder.listFiles()!!.single().readText())
        disconnect(SnipExport.Tool.Obsidian)
    }

    @Test
    fun withAutoSendANewSnipGoesToTheConnectedTool() {
        ReadwiseServer().use { readwise ->
            settings.update { copy(snipAutoSend = true) }
            // Connects Readwise directly, blocking, so no tool page is needed.
            runBlocking { SnipExport.connectReadwise(ReadwiseServer.KEY) }
            editorWithPick()
            ui.onNodeWithText("Save").performClick()
            waitFor { readwise.highlights.isNotEmpty() }
            // Saved untouched, the snip is the pick alone: 105–120 s, without the next line.
            assertEquals("Tomatoes want deep water every third day.", readwise.highlights.single()["text"])
        }
    }

    @Test
    fun aSpeakerIsNamedAndThePlayersTranscriptShowsTheName() {
        ui.open(Screen.SpeakerName("e1", 1))
        ui.onNode(hasSetTextAction()).performTextInput("Ann")
        ui.onNodeWithText("Save").performClick()
        // Naming replaces speaker 1 in the saved analysis.
        assertEquals(listOf(Speaker(1, "Ann")), lib.analysis("e1")!!.speakers)
        // Save also leaves the naming screen.
        assertTrue(ui.activity.stack.last() !is Screen.SpeakerName)
        // The player's transcript names the speaker.
        ui.runOnUiThread { player.play(episode, false) }
        // Set before Playing is opened; the test then expects the name among the transcript's
        // nodes.
        reopenPane = Pane.Transcript
        ui.open(Screen.Playing)
        // onFirst is used because the name may show on more than one node.
        ui.onAllNodesWithText("Ann").onFirst().assertExists()
    }

    @Test
    fun theKeyboardsDoneKeySavesTheSpeakersName() {
        ui.open(Screen.SpeakerName("e1", 1))
        ui.onNode(hasSetTextAction()).performTextInput("Bo")
        // The keyboard's done key, as the keyboard sends it to the focused field.
        ui.runOnUiThread { ui.activity.window.decorView.findFocus().onCreateInputConnection(EditorInfo())!!.performEditorAction(EditorInfo.IME_ACTION_DONE) }
        ui.waitForIdle()
        assertEquals(listOf(Speaker(1, "Bo")), lib.analysis("e1")!!.speakers)
        // Done saves the name and leaves the screen, as Save does.
        assertTrue(ui.activity.stack.last() !is Screen.SpeakerName)
    }
}
