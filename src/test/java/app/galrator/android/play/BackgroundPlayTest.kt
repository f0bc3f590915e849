/*
 * BackgroundPlay.check asks the system whether background work is restricted and publishes the
 * answer to its blocked flow.
 */
package app.galrator.android.play

import android.app.ActivityManager
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundPlayTest {
    @Test
    fun checkPublishesTheRestriction() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        for (restricted in listOf(true, false)) {
            am.setBackgroundRestricted(restricted)
            assertEquals(restricted, BackgroundPlay.check(app))
            assertEquals(restricted, BackgroundPlay.blocked.value)
        }
    }
}
