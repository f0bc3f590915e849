/*
 * Test harness, not app code: starts every stand-in of stubs/ (podcast hosting and search, Gemini,
 * OpenAI, Groq, Notion, Readwise, the report form), which route the app's fixed hosts to this
 * machine, puts WorkManager in its test form, gives the device a network that reaches the
 * internet (the stand-ins), and follows the catalogue shows a test names before
 * the activity starts, with no banner left up. The app itself is GalratorApp (the manifest's application), started by
 * Robolectric as users start it. Use it as the outer rule around the compose rule:
 *
 *     private val run = AppRun("garden-hour")
 *     private val ui = createAndroidComposeRule<MainActivity>()
 *     @get:Rule val chain: RuleChain = RuleChain.outerRule(run).around(ui)
 */
package app.galrator.android

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import app.galrator.android.ui.clearBanners
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.GeminiServer
import stubs.GroqServer
import stubs.NotionServer
import stubs.OpenAiServer
import stubs.Podcasts
import stubs.ReadwiseServer
import stubs.ReportFormServer

class AppRun(private vararg val follow: String) : ExternalResource() {
    lateinit var podcasts: Podcasts
    lateinit var gemini: GeminiServer
    lateinit var openAi: OpenAiServer
    lateinit var groq: GroqServer
    lateinit var notion: NotionServer
    lateinit var readwise: ReadwiseServer
    lateinit var reportForm: ReportFormServer
    /** The newest episode's date in the stand-in's feeds, when a test sets one (else today). */
    var newest: Long? = null

    /** Starts the stand-ins, then follows the shows [follow] names (catalogue slugs) through Actions. */
    override fun before() {
        podcasts = Podcasts().also { p -> newest?.let { p.newest = it } }
        gemini = GeminiServer()
        openAi = OpenAiServer()
        groq = GroqServer()
        notion = NotionServer()
        readwise = ReadwiseServer()
        reportForm = ReportFormServer()
        val app = ApplicationProvider.getApplicationContext<GalratorApp>()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        runBlocking { follow.forEach { checkNotNull(Actions.follow(podcasts.feedUrl(it)).await().first) { it } } }
        // The app starts with no banner up (the follows' and any left by an earlier test go).
        clearBanners()
    }

    override fun after() {
        listOf(podcasts, gemini, openAi, groq, notion, readwise, reportForm).forEach { it.close() }
    }
}
