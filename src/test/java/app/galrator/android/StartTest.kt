/*
 * The start command: starts the app as its users do (GalratorApp, then MainActivity from the
 * launcher intent) with the stand-ins running, and saves the screen it shows as target/start.png.
 */
package app.galrator.android

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Robolectric runs this on the JVM; native graphics mode lets the Compose root be drawn into a
 * real bitmap, which the PNG capture below needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * An empty compose rule sets no content of its own, so it attaches to whatever Compose
     * hierarchy the launched activity shows.
     */
    private val ui = createEmptyComposeRule()

    /**
     * The chain puts AppRun outside the compose rule, so AppRun's setup runs before the UI rule's
     * and its teardown after.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(AppRun()).around(ui)

    @Test
    fun theLauncherStartsTheAppAndItsScreenIsSaved() {
        val context = ApplicationProvider.getApplicationContext<GalratorApp>()
        // The intent is looked up the way a home screen does; the !! fails the test if no launcher
        // activity is declared.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component?.className)
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity; use closes the scenario afterwards.
        ActivityScenario.launch<MainActivity>(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).use {
            ui.waitForIdle()
            val png = File("target/start.png")
            // PNG ignores the quality of 100 because it is lossless; the relative path resolves
            // against the working directory, and the target folder must already exist or opening
            // the stream throws.
            png.outputStream().use { ui.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
