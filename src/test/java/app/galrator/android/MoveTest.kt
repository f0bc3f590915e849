/*
 * Moving in: the old package's MoveOut provider, registered under its authority over a files
 * folder and settings of its own, hands its library, settings and files to Move.moveIn, which
 * reports its progress in bytes; the move page MainActivity shows runs it and then opens the app
 * on the moved library.
 */
package app.galrator.android

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.ui.sizeText
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class MoveTest {
    @get:Rule
    val ui = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /** Holds the move where it reads the old settings, after the files, until counted down. */
    private var hold = CountDownLatch(0)

    /** The old install: its own files folder and preferences, and the move permission granted. */
    private val old = object : ContextWrapper(ctx) {
        val dir: File = Files.createTempDirectory("old").toFile()
        override fun getFilesDir() = dir
        override fun getSharedPreferences(name: String, mode: Int): SharedPreferences {
            hold.await(20, TimeUnit.SECONDS)
            return ctx.getSharedPreferences("old-$name", mode)
        }
        override fun checkCallingPermission(permission: String) = PackageManager.PERMISSION_GRANTED
    }

    /** Gives the old install [library] and a 5000-byte episode, and registers its MoveOut provider. */
    private fun oldInstall(library: String) {
        File(old.dir, "library.json").writeText(library)
        File(old.dir, "episodes").mkdirs()
        File(old.dir, "episodes/a.mp3").writeBytes(ByteArray(5000) { it.toByte() })
        val provider = MoveOut().apply { attachInfo(old, ProviderInfo().apply { authority = "app.galrator.android.move" }) }
        ShadowContentResolver.registerProviderInternal("app.galrator.android.move", provider)
    }

    @After
    fun reset() { Move.state = Move.State.NONE }

    @Test
    fun movingInCopiesTheLibrarySettingsAndFilesAndReportsProgress() {
        oldInstall("""{"podcasts":[],"episodes":{}}""")
        old.getSharedPreferences("settings", 0).edit().putInt("refreshHours", 6).putStringSet("tags", setOf("a")).commit()
        val progress = Move.Progress()
        // retire waits for the main thread, so the move runs on another thread as the screen runs it.
        val moved = Executors.newSingleThreadExecutor().submit<Boolean> { Move.moveIn(ctx, progress) }
        while (!moved.isDone) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(moved.get())
        assertEquals(File(old.dir, "library.json").readText(), File(ctx.filesDir, "library.json").readText())
        assertEquals(5000, File(ctx.filesDir, "episodes/a.mp3").length())
        assertEquals(6, ctx.getSharedPreferences("settings", 0).getInt("refreshHours", 0))
        assertEquals(setOf("a"), ctx.getSharedPreferences("settings", 0).getStringSet("tags", null))
        assertTrue(progress.total > 5000 && progress.done == progress.total)
        // The old install is retired, and its marker stays there.
        assertTrue(File(old.dir, "moved-out").exists() && !File(ctx.filesDir, "moved-out").exists())
    }

    @Test
    fun theMovePageShowsItsProgressThenOpensTheAppOnTheMovedLibrary() {
        val library = """{"podcasts":[{"id":"p1","feedUrl":"https://a.test/p.xml","title":"Moved Show"}],"episodes":{}}"""
        oldInstall(library)
        hold = CountDownLatch(1)
        Move.state = Move.State.MOVING_IN
        ActivityScenario.launch(MainActivity::class.java).use {
            val progress = "Moved ${sizeText(5000)} of ${sizeText(5000L + library.length)}"
            ui.waitUntil(20_000) { runCatching { ui.onNodeWithText(progress).assertExists() }.isSuccess }
            hold.countDown()
            ui.waitUntil(20_000) { Move.state == Move.State.NONE }
            ui.waitForIdle()
            ui.onNodeWithText(progress).assertDoesNotExist()
            assertEquals(listOf("Moved Show"), lib.shows().map { it.title })
        }
    }
}
