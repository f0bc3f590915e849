/*
 * Downloading an episode for its edit (D2): the audio from the podcast stand-in lands through a
 * ".part" file renamed when complete, and a stopped download leaves neither file behind.
 */
package app.galrator.android.edit

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.feeds.StoppedException
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Podcasts

/**
 * A plain Application is enough, because the test builds its own Library.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadTest {
    @Test
    fun downloadIsRenamedFromPartWhenCompleteAndAStopLeavesNoFile() = runBlocking {
        val lib = Library(ApplicationProvider.getApplicationContext())
        // use closes the podcast server when the block ends, even if an assertion fails.
        Podcasts().use { podcasts ->
            val ep = Episode("e1", "p", "g", "Seeds", 0, "https://${Podcasts.HOST}/episodes/garden-hour/0.mp3")
            // downloadEpisode takes mutable holders; this one carries the episode being
            // downloaded.
            val ref = Ref.ObjectRef<Episode>().apply { element = ep }
            // get runs one download to its end; the stop lambda returns the fixed flag, so passing
            // true stops the download at its first check.
            fun get(name: String, stop: Boolean) = runBlocking {
                downloadEpisode(ref, lib, name, { stop }, Ref.ObjectRef<String>().apply { element = "" },
                    Ref.LongRef(), Ref.LongRef(), ep.id) {}
            }
            get("e1.mp3", false)
            // The downloaded bytes must equal the episode's audio, and the .part file must be gone
            // once it has been renamed to the final name.
            assertArrayEquals(podcasts.spoken("garden-hour", 0).audio, File(lib.episodesDir, "e1.mp3").readBytes())
            assertFalse(File(lib.episodesDir, "e1.mp3.part").exists())
            // A stopped download must throw StoppedException; fail catches the case where it
            // returns normally.
            try {
                get("e2.mp3", true)
                fail("a stopped download goes on")
            } catch (_: StoppedException) {
            }
            // After a stop, neither the final file nor the .part file may remain.
            assertFalse(File(lib.episodesDir, "e2.mp3").exists() || File(lib.episodesDir, "e2.mp3.part").exists())
        }
        // Cancels the Library's scope so none of its coroutines outlive the test.
        lib.scope.cancel()
    }
}
