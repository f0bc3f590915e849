/*
 * The settings screens driven through MainActivity: the root opens every section; each section's
 * rows change their settings, and the change is there when the settings are read anew as the
 * app's start reads them; settings search finds a row by a word; each pick screen picks and types
 * a value; the background-play page goes to the battery settings and reports on return (C11);
 * the feed page exports the shows to an OPML file, which it imports again.
 */
package app.galrator.android.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isHeading
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import app.galrator.android.lib
import app.galrator.android.model.Problems
import app.galrator.android.model.Settings
import app.galrator.android.play.BackgroundPlay
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.Podcasts

/**
 * GalratorApp is the application, so GalratorApp.settings and GalratorApp.app belong to the
 * running app; the qualifiers give a 411 by 2400 dp window.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = GalratorApp::class, qualifiers = "w411dp-h2400dp")
class SettingsScreensTest {
    @get:Rule
    val ui = createAndroidComposeRule<MainActivity>()

    /** The tappable row that shows [text]. */
    private fun row(text: String): SemanticsNodeInteraction = ui.onNode(hasText(text) and hasClickAction())

    /** The settings as the app's start reads them from storage. */
    private fun reread(): Settings.Values = Settings(ui.activity).v

    @Test
    fun theRootOpensEverySection() {
        ui.open(Screen.Settings)
        // Each section is opened, its heading is checked, then Back returns to the root so the
        // next section's row is there again.
        for (section in listOf("Playback", "AI editing", "AI editor", "Transcription", "My feed", "Look", "Clean listening", "Snips", "Hidden", "About")) {
            row(section).performClick()
            ui.onNode(hasText(section) and isHeading()).assertExists()
            ui.onNodeWithContentDescription("Back").performClick()
        }
        ui.onNodeWithContentDescription("Search settings").performClick()
        ui.onNode(hasText("Search settings") and isHeading()).assertExists()
    }

    @Test
    fun aboutShowsTheVersion() {
        ui.open(Screen.SettingsAbout)
        // Matched as a substring, since the version sits inside longer text.
        ui.onNodeWithText("1.0.64", substring = true).assertExists()
    }

    @Test
    fun theReportRowCountsProblemsNotTheirLines() {
        // The list is cleared under its own lock so the count starts at zero whatever earlier
        // tests noted.
        synchronized(Problems.lines) { Problems.lines.clear() }
        // One problem: a headline with its stack lines.
        Problems.note("Playlist save", IOException("disk full"))
        ui.open(Screen.Settings)
        // Noting one problem adds several lines, yet the row is expected to count 1.
        ui.onNodeWithText("1 problem noted").assertExists()
    }

    @Test
    fun playbackFeedAndSnipsRowsLast() {
        // Read before any tap; each row below is tapped once, so each stored value is expected to
        // be the opposite of its value here.
        val was = GalratorApp.settings.v
        ui.open(Screen.SettingsPlayback)
        listOf("Smart speed", "Play the next episode", "Episode time").forEach { row(it).performClick() }
        ui.open(Screen.SettingsFeed)
        listOf("Wi-Fi only", "Group by show").forEach { row(it).performClick() }
        ui.open(Screen.SettingsSnips)
        row("Send snips automatically").performClick()
        val now = reread()
        assertEquals(
            listOf(!was.smartSpeed, !was.continuousPlayback, !was.showEpisodeTime, !was.wifiOnly, !was.groupFeed, !was.snipAutoSend),
            listOf(now.smartSpeed, now.continuousPlayback, now.showEpisodeTime, now.wifiOnly, now.groupFeed, now.snipAutoSend),
        )
    }

    @Test
    fun cleanListeningRowsLast() {
        // Fixed starting values make the expected results definite: Clean listening goes from
        // false to true and Content notice from true to false.
        GalratorApp.settings.update { copy(cleanListening = false, contentNotice = true) }
        val was = GalratorApp.settings.v
        ui.open(Screen.SettingsClean)
        // Clean listening first: the God's-name and sexual-content rows wait on it.
        listOf("Hide explicit shows", "Clean listening", "Mute God's name in vain", "Skip sexual content", "Play the notice", "Content notice")
            .forEach { row(it).performClick() }
        // Reread after all six taps, covering the two rows that wait on Clean listening.
        val now = reread()
        assertEquals(
            listOf(!was.hideExplicit, true, !was.muteGodsName, !was.skipSexual, !was.noticeAutoplay, false),
            listOf(now.hideExplicit, now.cleanListening, now.muteGodsName, now.skipSexual, now.noticeAutoplay, now.contentNotice),
        )
    }

    @Test
    fun lookAndTabsRowsLast() {
        val was = GalratorApp.settings.v
        ui.open(Screen.SettingsLook)
        listOf("Art in feed", "Art in shows", "Art in player", "Links in notes").forEach { row(it).performClick() }
        row("Tabs").performClick()
        // Tab 2 is the one the "Latest" row turns on or off, as the check of now.tabOn(2) below
        // shows.
        val latestOn = was.tabOn(2)
        row("Latest").performClick()
        // After one move up, the order is expected to begin with tab 1.
        ui.onNodeWithContentDescription("Move Shows up").performClick()
        val now = reread()
        // The look settings are strings; each tap turns "art" on or off.
        assertEquals(was.feedLook != "art", now.feedLook == "art")
        assertEquals(was.showsLook != "art", now.showsLook == "art")
        assertEquals(listOf(!was.playerArt, !was.notesLinks, !latestOn), listOf(now.playerArt, now.notesLinks, now.tabOn(2)))
        assertEquals(1, now.tabOrder.first())
    }

    @Test
    fun aiEditorAndTranscriptionRowsLast() {
        // These start values make every tap a change: chatgpt to gemini, groq to device, and
        // autoSkip from true to false once "AI editing" is tapped.
        GalratorApp.settings.update { copy(editor = "chatgpt", transcriber = "groq", geminiKey = "gm-key", autoSkip = true) }
        val was = GalratorApp.settings.v
        ui.open(Screen.SettingsEditor)
        row("Gemini").performClick()
        ui.open(Screen.SettingsTranscription)
        row("On this phone").performClick()
        ui.open(Screen.SettingsAi)
        listOf("Turbo", "AI editing").forEach { row(it).performClick() }
        val now = reread()
        assertEquals(listOf("gemini", "device"), listOf(now.editor, now.transcriber))
        assertEquals(listOf(!was.turbo, false), listOf(now.turbo, now.autoSkip))
    }

    @Test
    fun searchFindsARowByAWord() {
        ui.open(Screen.SettingsSearch)
        // The typed word "wifi" is expected to find "Wi-Fi only" despite the hyphen, and the row
        // opens its section, My feed.
        ui.onNode(hasSetTextAction()).performTextInput("wifi")
        row("Wi-Fi only").performClick()
        ui.onNode(hasText("My feed") and isHeading()).assertExists()
    }

    @Test
    fun eachPickScreenPicksAndTypesAValue() {
        // key, the row to pick, what it sets, and a typed value with what that sets (none for words).
        val picks = listOf(
            listOf("speed", "1.5\u00d7", 1.5f, "1.3", 1.3f),
            listOf("skipBack", "45 s", 45, "20", 20),
            listOf("skipAhead", "60 s", 60, "25", 25),
            listOf("perShow", "5", 5, "7", 7),
            listOf("refresh", "Every 6 hours", 6, "3", 3),
            listOf("order", "Oldest first", "oldest", null, null),
            listOf("newEpisodes", "Ask me for each new episode", "ask", null, null),
            listOf("newShows", "Chapters", "chapters", null, null),
        )
        // Maps each pick key to its field; several names differ (skipAhead to skipForward, perShow
        // to feedLimit), and any key not listed falls to newShowMode.
        val field: (Settings.Values, String) -> Any = { v, key ->
            when (key) {
                "speed" -> v.speed; "skipBack" -> v.skipBack; "skipAhead" -> v.skipForward; "perShow" -> v.feedLimit
                "refresh" -> v.refreshHours; "order" -> v.feedSort; "newEpisodes" -> v.newEpisodes; else -> v.newShowMode
            }
        }
        // A List destructures through component1 to component5; its elements are Any?, hence the
        // casts.
        for ((key, pick, picked, typed, set) in picks) {
            // Picking a row is expected to close the pick screen, leaving the stack at the size it
            // had before the open.
            val depth = ui.activity.stack.size
            ui.open(Screen.SettingsPick(key as String))
            row(pick as String).performClick()
            // The key is the assertion message, so a failure names the pick; the expected value
            // must match the stored type, such as Float 1.5f for speed and Int 45 for skipBack.
            assertEquals(key, picked, field(reread(), key))
            assertEquals(key, depth, ui.activity.stack.size)
            // Word picks have no typed value and stop after the row check.
            if (typed == null) continue
            ui.open(Screen.SettingsPick(key))
            ui.onNode(hasSetTextAction()).performTextInput(typed as String)
            // The IME action commits the typed text; for speed, "1.3" is expected to store 1.3f.
            ui.onNode(hasSetTextAction()).performImeAction()
            assertEquals(key, set, field(reread(), key))
        }
    }

    @Test
    fun backgroundPlayGoesToBatterySettingsAndReportsOnReturn() {
        clearBanners()
        // The screen is reached through openFromIntent with the extra open=backgroundPlay, not
        // through ui.open.
        ui.runOnUiThread { ui.activity.openFromIntent(Intent().putExtra("open", "backgroundPlay")) }
        row("Open battery settings").performClick()
        // Robolectric records started activities instead of launching them; this takes the latest
        // one recorded on the application.
        val sent = shadowOf(GalratorApp.app).nextStartedActivity
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, sent.action)
        // Dropping to STARTED and back to RESUMED acts as a return from the system settings, and
        // the report appears on that return.
        ui.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        ui.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // The expected text follows whatever BackgroundPlay.blocked holds in this environment, so
        // the test does not depend on either answer.
        val blocked = BackgroundPlay.blocked.value
        ui.onNodeWithText(if (blocked) "Background play is still blocked" else "Background play is on").assertExists()
        // After the report, the sentToSettings flag is expected to be cleared.
        assertTrue(!BackgroundPlay.sentToSettings)
    }

    @Test
    fun showsExportToAFileThatImportsAgain() {
        // Its own stub server with two shows; the finally closes it even if a wait below times
        // out.
        val podcasts = Podcasts()
        try {
            val urls = listOf("garden-hour", "night-market").map(podcasts::feedUrl)
            runBlocking { urls.forEach { Actions.follow(it).await() } }
            val file = File.createTempFile("shows", ".opml").apply { deleteOnExit() }
            val uri = Uri.fromFile(file)
            // The shadow resolver hands out streams into the temp file for this uri, so the export
            // writes real bytes that are read back below.
            shadowOf(ui.activity.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
            ui.open(Screen.SettingsFeed)
            val shadow = shadowOf(ui.activity)
            row("Export OPML").performClick()
            // No picker runs; the recorded request is answered with RESULT_OK and the uri, as if
            // the file had been chosen.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
            // The export finishes asynchronously; waitUntil polls for up to 10 s until both feed
            // URLs appear in the file.
            ui.waitUntil(10_000) { urls.all { it in file.readText() } }
            // With no show left in the library, the file follows both again.
            lib.edit { it.copy(podcasts = emptyList(), episodes = emptyMap()) }
            row("Import OPML").performClick()
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
            // Importing follows both feeds again from the stub server, so the wait is longer;
            // comparing sets ignores order.
            ui.waitUntil(20_000) { lib.shows().map { it.feedUrl }.toSet() == urls.toSet() }
        } finally {
            podcasts.close()
        }
    }
}
