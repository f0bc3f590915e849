/*
 * Moving in: the old package's MoveOut provider, registered under its authority over a files
 * folder and settings of its own, hands its library, settings and files to Move.moveIn, which
 * reports its progress in bytes.
 */
package app.galrator.android

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class MoveTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /** The old install: its own files folder and preferences, and the move permission granted. */
    private val old = object : ContextWrapper(ctx) {
        val dir: File = Files.createTempDirectory("old").toFile()
        override fun getFilesDir() = dir
        override fun getSharedPreferences(name: String, mode: Int): SharedPreferences = ctx.getSharedPreferences("old-$name", mode)
        override fun checkCallingPermission(permission: String) = PackageManager.PERMISSION_GRANTED
    }

    @After
    fun reset() { Move.state = Move.State.NONE }

    @Test
    fun movingInCopiesTheLibrarySettingsAndFilesAndReportsProgress() {
        File(old.dir, "library.json").writeText("""{"podcasts":[],"episodes":{}}""")
        File(old.dir, "episodes").mkdirs()
        File(old.dir, "episodes/a.mp3").writeBytes(ByteArray(5000) { it.toByte() })
        old.getSharedPreferences("settings", 0).edit().putInt("refreshHours", 6).putStringSet("tags", setOf("a")).commit()
        val provider = MoveOut().apply { attachInfo(old, ProviderInfo().apply { authority = "app.galrator.android.move" }) }
        ShadowContentResolver.registerProviderInternal("app.galrator.android.move", provider)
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
}
