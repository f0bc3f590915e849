/*
 * EpisodeUpdate's two transforms: saving the playback position (with the time it was saved) and
 * recording a heard chapter once.
 */
package app.galrator.android.play

import android.app.Application
import app.galrator.android.model.Episode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EpisodeUpdateTest {
    private val episode = Episode("e1", "p1", "g1", "One", 0L, "https://example.com/1.mp3", heardChapters = listOf(30.0))

    @Test
    fun savingThePositionStampsTheTimeItWasSaved() {
        val before = System.currentTimeMillis()
        val saved = EpisodeUpdate(95.5, 0)(episode)
        assertEquals(95.5, saved.position, 0.0)
        assertTrue(saved.lastPlayedAt!! >= before)
    }

    @Test
    fun aHeardChapterIsRecordedOnceWithinHalfASecond() {
        assertSame(episode, EpisodeUpdate(30.4, 1)(episode))
        assertEquals(listOf(30.0, 31.0), EpisodeUpdate(31.0, 1)(episode).heardChapters)
    }
}
