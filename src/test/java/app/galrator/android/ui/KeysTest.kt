/*
 * The keys, sign-in, setup-code, legal, tip and report pages, driven through MainActivity: each
 * page is pushed onto the activity's screen stack as the settings rows do, and used as a listener
 * would, with outside services answered by the stand-ins.
 */
package app.galrator.android.ui

import android.Manifest
import android.app.Application
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import app.galrator.android.edit.ChatGPT
import app.galrator.android.model.Problems
import app.galrator.android.settings
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.IOException
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.OpenAiServer
import stubs.ReportFormServer

/**
 * Each test pushes a page onto the activity's screen stack with ui.open and drives it through
 * Compose semantics. ChatGPT, Gemini, Problems and settings are process-wide objects, so some
 * tests clear them before or after use.
 */
@RunWith(RobolectricTestRunner::class)
class KeysTest {
    /**
     * Launches MainActivity before each test; the tests read and compare its screen stack
     * directly.
     */
    @get:Rule
    val ui = createAndroidComposeRule<MainActivity>()

    /** The views of [type] under [view], in drawing order. */
    private fun <T : View> all(type: Class<T>, view: View = ui.activity.window.decorView): List<T> =
        if (type.isInstance(view)) listOf(type.cast(view)!!)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(type, g.getChildAt(it)) } }.orEmpty()

    /** Waits (up to 20 s) until [done]; else fails with the page's text and the problem log. */
    private fun waitFor(done: () -> Boolean) = runCatching { ui.waitUntil(20_000) { done() } }.onFailure {
        // On timeout the whole semantics tree is printed to depth 99, followed by every line of
        // the problem log, and the original timeout is kept as the cause.
        throw AssertionError(ui.onRoot().printToString(99) + "\n" + Problems.lines.joinToString("\n"), it)
    }

    /** Scrolls the page's list to the row matching [matcher]. */
    private fun scrollTo(matcher: SemanticsMatcher) = ui.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)

    /**
     * Both keys start empty and the editor is ChatGPT, so the final check shows that saving a
     * Gemini key switches the editor and saving a Groq key switches the transcriber.
     */
    @Test
    fun theKeyPagesSaveSealedKeysAndPickTheirServices() {
        settings.update { copy(editor = "chatgpt", transcriber = "device", geminiKey = "", groqKey = "") }
        // Taken before any page opens: each Save is expected to close its own page, leaving the
        // stack as it was.
        val before = ui.activity.stack.toList()
        ui.open(Screen.GeminiKey)
        // The page is a scrolling list, so the field is brought into view before text goes in;
        // performScrollToNode needs exactly one scrollable node.
        scrollTo(hasSetTextAction())
        ui.onNode(hasSetTextAction()).performTextInput("AIzaGeminiKey0123456789")
        scrollTo(hasText("Save"))
        ui.onNodeWithText("Save").performClick()
        ui.open(Screen.GroqKey)
        scrollTo(hasSetTextAction())
        // The trailing newline must not be stored: the check below expects the key without it.
        ui.onNode(hasSetTextAction()).performTextInput("gsk_GroqKey0123456789\n")
        scrollTo(hasText("Save"))
        ui.onNodeWithText("Save").performClick()
        ui.waitForIdle()
        // Two pages were opened and both are gone, so each Save popped exactly its own page.
        assertEquals(before, ui.activity.stack.toList())
        val v = settings.v
        // Order of the list: editor, Gemini key, transcriber, Groq key.
        assertEquals(listOf("gemini", "AIzaGeminiKey0123456789", "groq", "gsk_GroqKey0123456789"), listOf(v.editor, v.geminiKey, v.transcriber, v.groqKey))
        // Stored sealed: the preferences never hold the key as typed.
        assertFalse(settings.prefs.all.values.any { it.toString().contains("GeminiKey0123") || it.toString().contains("GroqKey0123") })
        // The Gemini page shows the key's end and removes it.
        ui.open(Screen.GeminiKey)
        scrollTo(hasText("Remove key"))
        // The caption shows only the last four characters of the saved key.
        ui.onNodeWithText("Key ending in 6789").assertExists()
        ui.onNodeWithText("Remove key").performClick()
        // Removal is awaited rather than asserted at once, since the settings value may change
        // after the click returns.
        waitFor { settings.v.geminiKey.isEmpty() }
    }

    /** Signs in through the sign-in page against [server]: its redirect goes to the page's WebView. */
    private fun signIn(server: OpenAiServer) {
        // The server's callback below is built from the address this page loads.
        ui.open(Screen.SignIn)
        // The page's own WebView: the last one (a closed page's may not be gone yet).
        val web = all(WebView::class.java).last()
        // Turns the URL the page's WebView last loaded into the server's redirect back to the app.
        val callback = server.callback(shadowOf(web).lastLoadedUrl)
        // Tells the page's WebViewClient that the redirect started loading, as a real WebView
        // would on following it; this must run on the UI thread.
        ui.runOnUiThread { shadowOf(web).webViewClient.onPageStarted(web, callback, null) }
        // The sign-in page closes itself once the session is stored, so its leaving the top marks
        // completion.
        waitFor { ui.activity.stack.last() != Screen.SignIn }
    }

    @Test
    fun chatGptSignInCompletesAndTheEditorPagePicksTheModelAndSignsOut() {
        // use closes the server even when an assertion fails.
        OpenAiServer().use { server ->
            server.planAllowsDirect = true
            settings.update { copy(editor = "chatgpt") }
            signIn(server)
            // Models arrive after sign-in finishes, not together with it.
            waitFor { ChatGPT.models.value.isNotEmpty() }
            assertTrue(ChatGPT.planAllowed(ChatGPT.session.value))
            assertEquals("listener@example.com", ChatGPT.session.value!!.email)
            // The editor page picks the model, then signs out.
            ui.open(Screen.SettingsEditor)
            // The model list may be below the fold.
            scrollTo(hasText("GPT-5.4 mini"))
            ui.onNodeWithText("GPT-5.4 mini").performClick()
            // The label tapped maps to the stored model id shown here.
            assertEquals("gpt-5.4-mini", settings.v.chatModel)
            scrollTo(hasText("Sign out"))
            ui.onNodeWithText("Sign out").performClick()
            // Sign-out clears the session before the click returns, so no wait is needed.
            assertEquals(null, ChatGPT.session.value)
        }
    }

    @Test
    fun chatGptSignInIsRefusedWithoutThePlan() {
        OpenAiServer().use { server ->
            ChatGPT.models.value = emptyList()
            signIn(server)
            // Signed in, but the plan check keeps ChatGPT editing closed.
            assertFalse(ChatGPT.planAllowed(ChatGPT.session.value))
            // Models are fetched only when the plan check passes.
            assertTrue(ChatGPT.models.value.isEmpty())
            // Drops the session so the next test does not start signed in.
            ChatGPT.store(null)
        }
    }

    @Test
    fun scanningASetupCodeFillsInBothKeys() {
        // The camera permission is granted through the Robolectric shadow of the application
        // before the page opens.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        settings.update { copy(editor = "chatgpt", geminiKey = "", groqKey = "") }
        ui.open(Screen.ScanSetup)
        // The page keeps its analyzer in the tag of its PreviewView; the last one is taken because
        // an earlier page's view may still be attached.
        val analyzer = all(androidx.camera.view.PreviewView::class.java).last().tag as SetupQrAnalyzer
        // One frame holding both keys as JSON is fed straight to the analyzer, with no camera
        // running.
        analyzer.analyze(frame("""{"groq":"gsk_fromCode","gemini":"AIza_fromCode"}"""))
        waitFor { ui.activity.stack.last() != Screen.ScanSetup }
        // Scanning fills both keys and also switches the editor from ChatGPT to Gemini.
        assertEquals(listOf("gsk_fromCode", "AIza_fromCode", "gemini"), listOf(settings.v.groqKey, settings.v.geminiKey, settings.v.editor))
    }

    /** A camera frame (grey plane only) showing a QR code of [text] with a quiet border. */
    private fun frame(text: String): ImageProxy {
        // QRCodeWriter adds its default margin around the code, which gives the quiet border.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val size = matrix.width
        // The grey plane is row-major, so index i is column i % size and row i / size. With size
        // 240, i = 481 is column 1, row 2. Set modules become 0 (black) and the rest -1, the
        // all-ones byte (white).
        val y = ByteArray(size * size) { i -> if (matrix.get(i % size, i / size)) 0 else -1 }
        val plane = object : ImageProxy.PlaneProxy {
            // A row stride equal to the width and a pixel stride of 1 mean the buffer holds the
            // rows with no padding.
            override fun getRowStride() = size
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(y)
        }
        // Only size, crop, format and the one plane are answered; the rest are no-ops or throw.
        return object : ImageProxy {
            override fun close() {}
            override fun getCropRect() = Rect(0, 0, size, size)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = 35
            override fun getHeight() = size
            override fun getWidth() = size
            override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(plane)
            /**
             * The analyzer must not ask for image info, or analysis of this frame throws.
             */
            override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
            override fun getImage() = null
        }
    }

    @Test
    fun aLegalDocumentOpensAndShowsItsText() {
        ui.open(Screen.SettingsLegal)
        ui.onNodeWithText("Privacy summary").performClick()
        ui.onNodeWithText("What leaves this phone, and to whom").assertExists()
        // Opening the summary pushes the legal-document screen for the privacy document.
        assertEquals(Screen.LegalDoc("privacy"), ui.activity.stack.last())
    }

    @Test
    fun theTipPagesCaptionNamesTheAddressItsButtonOpens() {
        ui.open(Screen.Coffee)
        // The caption shows the address without its scheme and leading host part.
        ui.onNodeWithText("tipjar.example/coffee").assertExists()
        ui.onNodeWithText("Open tip page").performClick()
        // The button starts an activity; the shadow records its intent, whose data is the full
        // https address.
        assertEquals("https://www.tipjar.example/coffee", shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity.dataString)
    }

    /**
     * The report form server records each submission as a pair whose second part maps form fields
     * to values.
     */
    @Test
    fun theReportPageListsTheProblemLogAndSendsIt() {
        ReportFormServer().use { form ->
            Problems.note("Feed refresh", IOException("feed answered 503"))
            ui.open(Screen.Report)
            ui.onNodeWithText("feed answered 503", substring = true).assertExists()
            ui.onNode(hasSetTextAction()).performTextInput("Refresh fails")
            ui.onNodeWithText("Send report").performClick()
            waitFor { ui.activity.stack.last() != Screen.Report }
            // Exactly one submission with exactly one field is expected; that field carries both
            // the typed text and the log.
            val report = form.received.single().second.values.single()
            assertTrue(report.startsWith("Refresh fails") && report.contains("feed answered 503"))
            // Sending a report empties the problem log.
            assertTrue(Problems.lines.isEmpty())
        }
    }
}
