/*
 * Saving snips: the AI (Gemini, or ChatGPT through the streamed responses call) titles and sums up
 * what was said and picks whole sentences around the moment Snip was pressed, and a new snip goes
 * out to every connected tool; a short quote or an AI that can't be reached falls back to a title
 * from the first words.
 */
package app.galrator.android.edit

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.model.Episode
import app.galrator.android.model.Line
import app.galrator.android.model.Podcast
import app.galrator.android.model.Snip
import app.galrator.android.lib
import app.galrator.android.settings
import app.galrator.android.snips
import app.galrator.android.ui.handle
import app.galrator.android.ui.pickSnipRange
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.GeminiServer
import stubs.NotionServer
import stubs.OpenAiServer
import stubs.ReadwiseServer

/**
 * Runs under Robolectric with GalratorApp as the Application. The tests share the top-level
 * `settings`, `lib` and `snips` that the app code reads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = GalratorApp::class)
class SnipWriterTest {
    private val gemini = GeminiServer()
    /**
     * Two sentences. The AI's summary keeps only the first. With a wrong key, the fallback title
     * is the first eight words plus an ellipsis.
     */
    private val quote = "Tomatoes want deep water every third day. Shallow water keeps their roots near the top."
    /**
     * The title starts empty, so any title on the saved snip came from the save. The range 12.0 to
     * 31.5 must come back unchanged.
     */
    private val snip = Snip(episodeId = "e1", showTitle = "Garden Hour", episodeTitle = "Summer Beds", start = 12.0, end = 31.5,
        quote = quote, title = "")

    @Before fun gemini() = settings.update { copy(editor = "gemini", geminiKey = GeminiServer.KEY, snipAutoSend = true) }

    @After fun close() = gemini.close()

    /**
     * Gives the library the podcast p1 and the episode e1 that `snip.episodeId` names, under the
     * same show and episode titles the snip carries.
     */
    @Before fun episode() {
        lib.edit { it.copy(podcasts = listOf(Podcast("p1", "https://a.test/garden.xml", "Garden Hour")),
            episodes = mapOf("e1" to Episode("e1", "p1", "g1", "Summer Beds", 0, "https://a.test/1.mp3"))) }
    }

    /** Saves [s]'s words over its range as the snip editor does, and waits for the AI and the sends. */
    private fun save(s: Snip, old: Snip? = null): Snip = runBlocking {
        // The ids that exist before the save. A new snip is then found as the one id not among
        // them.
        val known = snips.all.value.map { it.id }.toSet()
        // A null `old?.id` saves a new snip; a set id edits that snip in place.
        Actions.saveSnip(s.start, s.end, s.episodeId, s.quote, old?.id)
        // Waits for every child job of actionScope, such as the AI call and the sends, before the
        // store is read. Without this wait, the title and the tools' records could still be
        // missing.
        Actions.actionScope.coroutineContext.job.children.toList().joinAll()
        // single() fails on zero or several matches, so a save that made no snip, or a duplicate,
        // fails the test.
        snips.all.value.single { it.id == old?.id || (old == null && it.id !in known) }
    }

    @Test
    fun savingOverTranscriptLinesKeepsTheAiTitleSummaryAndRange() {
        val saved = save(snip)
        assertEquals(listOf("Tomatoes deep water every third", "Tomatoes want deep water every third day.", 12.0, 31.5),
            listOf(saved.title, saved.summary, saved.start, saved.end))
    }

    /**
     * Neither the empty quote nor the three-word quote reaches Gemini, which the received size of
     * 0 checks. The wrong key then leaves the AI unreachable, so the full quote falls back to its
     * first words.
     */
    @Test
    fun aShortQuoteOrAnUnreachableAiIsTitledFromItsFirstWords() {
        assertEquals("Untitled snip" to "", save(snip.copy(id = "a", quote = "")).let { it.title to it.summary })
        assertEquals("Tomatoes want water", save(snip.copy(id = "b", quote = "Tomatoes want water")).title)
        assertEquals(0, gemini.received.size)
        settings.update { copy(geminiKey = "wrong") }
        assertEquals("Tomatoes want deep water every third day. Shallow\u2026" to "", save(snip).let { it.title to it.summary })
    }

    @Test
    fun withChatGptTheTitleComesFromTheStreamedResponse() = runBlocking {
        OpenAiServer().use { openAi ->
            openAi.planAllowsDirect = true
            val pending = ChatGPT.start()
            // A back stack of Settings over SignIn, as after choosing to sign in. The empty lambda
            // is the nav's callback.
            val nav = Nav(mutableStateListOf(Screen.Settings, Screen.SignIn)) {}
            // coroutineScope returns only after everything handle starts in it has finished, so
            // the session is set before the editor switches to ChatGPT.
            coroutineScope { handle(this, mutableStateOf(false), mutableStateOf(null), pending, nav, openAi.callback(pending.url)) }
            settings.update { copy(editor = "chatgpt") }
            try {
                assertEquals("Tomatoes deep water every third", save(snip).title)
                assertEquals("gpt-5.5", openAi.received.single()["model"]!!.jsonPrimitive.content)
            } finally {
                // ChatGPT.session is shared state. Clearing it, even when an assertion fails,
                // keeps later tests from starting signed in.
                ChatGPT.session.value = null
            }
        }
    }

    @Test
    fun theAiPickNarrowsARoughRangeToWholeSentences() = runBlocking {
        val lines = listOf("So that was the news.", "Tomatoes want", "deep water every", "third day.", "Next up is peppers.")
            .mapIndexed { i, text -> Line(i * 5.0, i * 5.0 + 5, text) }
        val episode = Episode(id = "e1", podcastId = "p1", guid = "g", title = "Summer Beds", pubDate = 0L, audioUrl = "https://a.test/1.mp3")
        val range = mutableStateOf(0..4)
        val asking = mutableStateOf(true)
        pickSnipRange(null, lines, 2, null, episode, mutableStateOf(false), range, asking)
        assertEquals(1..3 to false, range.value to asking.value)
    }

    @Test
    fun aNewSnipIsSentToEveryConnectedToolAndAnEditIsNot() {
        NotionServer().use { notion ->
            ReadwiseServer().use { readwise ->
                runBlocking { SnipExport.connectNotion(NotionServer.KEY); SnipExport.connectReadwise(ReadwiseServer.KEY) }
                val saved = save(snip)
                assertEquals(quote, readwise.highlights.single()["text"])
                val page = notion.objects.last()["properties"].toString()
                assertEquals(true, saved.title in page && quote in page)
                save(saved.copy(quote = "$quote Mulch too."), old = saved)
                // The edit adds nothing: still one Readwise highlight and one Notion object whose
                // parent names a database_id. Other Notion objects are left out of that count.
                assertEquals(1 to 1, readwise.highlights.size to notion.objects.count { "database_id" in it["parent"].toString() })
            }
        }
    }
}
