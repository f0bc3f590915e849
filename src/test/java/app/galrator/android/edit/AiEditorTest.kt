/*
 * The AI editor's jobs against the Gemini and OpenAI stand-ins: an edit of a transcript becomes
 * the episode's Analysis; Gemini's per-minute and daily limits and its one-day model-list cache;
 * ChatGPT's sign-in, token refresh, sign-out and plan check; speakers named from the AI's answer.
 */
package app.galrator.android.edit

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.Line
import app.galrator.android.model.Podcast
import app.galrator.android.model.Speaker
import app.galrator.android.ui.handle
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.GeminiServer
import stubs.OpenAiServer

@RunWith(RobolectricTestRunner::class)
class AiEditorTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance for each test, so each test gets its own servers, which stop()
     * closes.
     */
    private val gemini = GeminiServer()
    private val openAi = OpenAiServer()
    /**
     * Each pair is a start time in seconds and what was said there; the first two lines form the
     * intro and the three sponsor lines the ad that the edit must find.
     */
    private val said = listOf(
        0.0 to "Previously on the show, we argued about espresso machines.",
        8.0 to "Coming up later, a tour of a roastery.",
        20.0 to "Welcome back everyone, today let's talk about roasting coffee at home.",
        40.0 to "Roasting beans at home takes a popcorn popper and patience.",
        60.0 to "This episode is brought to you by Acme Grinders.",
        70.0 to "Use promo code BEANS for ten percent off.",
        85.0 to "Acme Grinders ship worldwide.",
        95.0 to "Now for the history of the coffee houses in Vienna.",
        120.0 to "Vienna coffee houses served newspapers with every cup.",
    )
    /**
     * Each line ends where the next one starts, and the last ends at 150.0, the episode length.
     * For example, the line at 60.0 spans 60.0 to 70.0.
     */
    private val lines = said.mapIndexed { i, (at, text) -> Line(at, said.getOrNull(i + 1)?.first ?: 150.0, text) }
    /**
     * The request carries the show title, episode title, the 150-second length and the lines.
     */
    private val request = EditRequest("Bean Talk", "Roasting", "", 150.0, lines, "", true, true, emptyList(), false)

    /**
     * Gemini and ChatGPT keep process-wide state; resetting the model list, its load time, the
     * spent models and the session makes every test list models afresh and start signed out.
     */
    @Before
    fun start() {
        Gemini.models.value = emptyList()
        Gemini.loadedAt = 0
        Gemini.usedUp.clear()
        ChatGPT.session.value = null
    }

    @After
    fun stop() {
        gemini.close()
        openAi.close()
        // Cancels the library's coroutine scope so that background saves started by this test do
        // not run on into the next one.
        GalratorApp.lib.scope.cancel()
    }

    /** The models that generateContent was asked of, in order. */
    private fun asked() = gemini.received.map { it.first }

    /** Waits up to 20 s for [done]. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms. After 20 s, check throws IllegalStateException, which fails the test
        // instead of letting it hang.
        while (!done()) check(System.currentTimeMillis() < end).also { Thread.sleep(20) }
    }

    /** Puts episode [id] of a show in the library, downloaded as "[id].mp3". */
    private fun addEpisode(id: String) = GalratorApp.lib.edit {
        // Replaces the podcasts and episodes wholesale, so the library holds just this one show
        // and episode.
        it.copy(podcasts = listOf(Podcast("show", "https://feeds.example/show.xml", "Bean Talk")),
            episodes = mapOf(id to Episode(id, "show", id, "Roasting", 0, "https://cdn.example/$id.mp3", localFile = "$id.mp3")))
    }

    /** Signs in as the sign-in screen does: its WebView reaches the redirect, which [handle] takes. */
    private suspend fun signIn(): Nav {
        // The pending sign-in's url is what the server's callback answers with a redirect.
        val pending = ChatGPT.start()
        // The back stack is Settings under SignIn; a completed sign-in pops SignIn, which the plan
        // test asserts.
        val nav = Nav(mutableStateListOf(Screen.Settings, Screen.SignIn)) {}
        val finishing = mutableStateOf(false)
        coroutineScope {
            // coroutineScope returns only after any child jobs that handle launched in it have
            // finished, so the session is set before nav is returned.
            assertTrue(handle(this, finishing, mutableStateOf(null), pending, nav, openAi.callback(pending.url)))
        }
        return nav
    }

    @Test
    fun geminiEditFindsTheAdAndIntroAndIsSavedAsTheAnalysis() = runBlocking {
        // edit returns the result together with the model that answered it.
        val (result, model) = Gemini.edit(request, GeminiServer.KEY)
        assertEquals("gemini-3.8-flash", model)
        assertEquals(listOf("intro", "ad"), result.segments.map { it.kind })
        // The intro ends at 20.0, where the welcome begins. The ad runs from the first sponsor
        // line at 60.0 to 95.0, where the next topic starts.
        assertEquals(listOf(0.0 to 20.0, 60.0 to 95.0), result.segments.map { it.start to it.end })
        assertTrue(result.chapters.size >= 2 && result.summary.startsWith("An episode about"))
        addEpisode("e1")
        // The episode is saved first so that the analysis has an episode to belong to.
        assertTrue(GalratorApp.lib.saveNow())
        val analysis = Analysis("e1", "e1.mp3", 150.0, transcript = lines, segments = result.segments,
            aiChapters = result.chapters, summary = result.summary, provider = model)
        GalratorApp.lib.saveAnalysis(analysis)
        val file = File(GalratorApp.lib.analysisDir, "e1.json")
        // saveAnalysis writes in the background, so the test waits for the file. A new Library
        // then reads it back from disk to show the analysis survives a round trip.
        waitFor { file.exists() }
        assertEquals(analysis, Library(ctx).analysis("e1"))
    }

    @Test
    fun aModelAtItsMinuteLimitWaitsAndItsDailyLimitHoldsItUntilTheNextPacificDay() = runBlocking {
        // Per minute: the second request is refused, waited out, then answered by the same model.
        gemini.limits["gemini-3.8-flash"] = 1 to 250
        // Shortens the server's minute to 2 s, so the wait stays short.
        gemini.minuteMillis = 2000
        Gemini.edit(request, GeminiServer.KEY)
        val started = System.currentTimeMillis()
        assertEquals("gemini-3.8-flash", Gemini.edit(request, GeminiServer.KEY).second)
        assertTrue(System.currentTimeMillis() - started >= 2000)
        // Three calls to one model: the first edit, the refused request, and the retry made after
        // waiting at least 2000 ms.
        assertEquals(List(3) { "gemini-3.8-flash" }, asked())
        // Per day: the next model answers, and the spent one is not asked again before midnight Pacific.
        gemini.limits["gemini-3.8-flash"] = 10 to 0
        gemini.received.clear()
        assertEquals("gemini-3.6-flash", Gemini.edit(request, GeminiServer.KEY).second)
        assertEquals("gemini-3.6-flash", Gemini.edit(request, GeminiServer.KEY).second)
        // The first edit asks 3.8, is refused, and falls to 3.6. The second edit skips 3.8
        // entirely, because usedUp already holds it.
        assertEquals(listOf("gemini-3.8-flash", "gemini-3.6-flash", "gemini-3.6-flash"), asked())
        val pacific = ZoneId.of("America/Los_Angeles")
        // usedUp stores the epoch milliseconds of the next midnight in Pacific time. For example,
        // at 23:00 Pacific the model is held for one more hour.
        assertEquals(LocalDate.now(pacific).plusDays(1).atStartOfDay(pacific).toInstant().toEpochMilli(),
            Gemini.usedUp["gemini-3.8-flash"])
    }

    @Test
    fun theModelsListIsKeptForADay() = runBlocking {
        Gemini.edit(request, GeminiServer.KEY)
        // loadedAt is left as it is, so a listing newer than a day is read from the cache file and
        // the server is asked only once.
        Gemini.models.value = emptyList() // as after a restart: the copy on disk serves
        Gemini.edit(request, GeminiServer.KEY)
        assertEquals(1, gemini.listed.get())
        val cache = File(GalratorApp.lib.dir, "gemini-models.json")
        // 25 hours back, one hour past the one-day window.
        val dayOld = System.currentTimeMillis() - 25 * 3600_000L
        // Both the file's timestamp and loadedAt are set to the old time, so memory and disk are
        // both stale and the next edit lists the models again.
        cache.writeText(Json.encodeToString(GeminiSaved.serializer(), GeminiSaved(dayOld, listOf("gemini-3.8-flash" to "Flash"))))
        Gemini.loadedAt = dayOld
        Gemini.edit(request, GeminiServer.KEY)
        assertEquals(2, gemini.listed.get())
    }

    @Test
    fun chatGptSignInCompletesAndEditsWhenThePlanAllowsIt() = runBlocking {
        openAi.planAllowsDirect = true
        // A completed sign-in leaves Settings as the only screen on the stack.
        assertEquals(listOf(Screen.Settings), signIn().stack)
        val session = ChatGPT.session.value!!
        assertEquals("listener@example.com", session.email)
        assertTrue(ChatGPT.planAllowed(session))
        // The model slugs come from the server's listing, in its order.
        assertEquals(listOf("gpt-5.5", "gpt-5.4-mini"), ChatGPT.models.value.map { it.slug })
        val result = AIEditor.edit(request, "gpt-5.5")
        assertEquals(listOf("intro", "ad"), result.segments.map { it.kind })
        // A second sign-in asks as the client the first one registered.
        assertEquals(session.clientId, ChatGPT.start().clientId)
    }

    @Test
    fun anAccountWithoutThePlanIsRefusedWithThePlanMessage() = runBlocking {
        val pending = ChatGPT.start()
        // finish throws with PLAN_NOT_ALLOWED, and whatever session is then held fails the plan
        // check.
        val refused = runCatching { ChatGPT.finish(pending, openAi.callback(pending.url)) }.exceptionOrNull()
        assertEquals(ChatGPT.PLAN_NOT_ALLOWED, refused?.message)
        assertFalse(ChatGPT.planAllowed(ChatGPT.session.value))
        // An edit with a ChatGPT model is refused with the same message.
        assertEquals(ChatGPT.PLAN_NOT_ALLOWED, runCatching { AIEditor.edit(request, "gpt-5.5") }.exceptionOrNull()?.message)
    }

    @Test
    fun aTokenNearExpiryIsRefreshedOnceAndARefusedRefreshSignsOut() = runBlocking {
        openAi.planAllowsDirect = true
        // A token that expires within 60 s is near enough to expiry to be refreshed on its next
        // use.
        openAi.expiresIn = 60
        signIn()
        val old = ChatGPT.session.value!!.accessToken
        openAi.expiresIn = 3600
        val refreshes = openAi.tokenRequests.count { it["grant_type"] == "refresh_token" }
        // Five calls run at once on IO threads. All get the same token, and only one extra refresh
        // request is counted, so concurrent callers share a single refresh.
        val tokens = (1..5).map { async(Dispatchers.IO) { ChatGPT.accessToken(false) } }.awaitAll()
        assertEquals(1, tokens.toSet().size)
        assertNotEquals(old, tokens[0])
        assertEquals(refreshes + 1, openAi.tokenRequests.count { it["grant_type"] == "refresh_token" })
        openAi.revokeRefreshTokens()
        // Once the server refuses the refresh, accessToken throws IOException, and the session is
        // cleared both in memory and on disk.
        assertTrue(runCatching { ChatGPT.accessToken(true) }.exceptionOrNull() is IOException)
        assertNull(ChatGPT.session.value)
        assertFalse(ChatGPT.file.exists())
    }

    @Test
    fun speakersGetTheirNamesFromTheAiAnswer() = runBlocking {
        // Eleven lines of 10 s each, so the transcript fills the 110.0 seconds given below.
        val talk = listOf("Welcome to Bean Talk, I'm Alice Smith.", "Today I'm joined by Bob Jones, who roasts in Portland.",
            "Bob, how did you start roasting?", "Thanks for having me. I started with a popcorn popper.",
            "It took years to get an even roast.", "What beans do you like best?", "Washed beans from Ethiopia, mostly.",
            "Do you sell them?", "Only at the farmers market on Saturdays.", "Thanks for listening, everyone.", "See you next week.")
        val lib = GalratorApp.lib
        addEpisode("e2")
        lib.saveAnalysis(Analysis("e2", "e2.mp3", 110.0, transcript = talk.mapIndexed { i, t -> Line(i * 10.0, i * 10.0 + 10, t) }))
        // Naming speakers uses the Gemini editor, so the settings need it and its key.
        GalratorApp.settings.update { copy(editor = "gemini", geminiKey = GeminiServer.KEY, transcriber = "device") }
        // findLater works in the background; the test waits until the analysis is marked
        // speakersChecked.
        findLater("e2")
        waitFor { lib.analysis("e2")?.speakersChecked == true }
        // Speakers are numbered from 1 and take the two names introduced in the talk.
        assertEquals(listOf(Speaker(1, "Alice Smith"), Speaker(2, "Bob Jones")), lib.analysis("e2")!!.speakers)
    }
}
