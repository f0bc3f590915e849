/*
 * The move page MainActivity shows while a move is pending: a failed move offers a retry, or to
 * start without moving. (MoveTest covers the copy and its progress.)
 */
package app.galrator.android.ui

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.MainActivity
import app.galrator.android.Move
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoveScreenTest {
    @get:Rule
    val ui = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @After
    fun reset() { Move.state = Move.State.NONE }

    /** Opens MainActivity with a move pending and no old install answering: the move fails. */
    private fun failedMove(): ActivityScenario<MainActivity> {
        Move.state = Move.State.MOVING_IN
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        ui.waitUntil(20_000) { runCatching { ui.onNodeWithText("Start without moving").assertExists() }.isSuccess }
        return scenario
    }

    @Test
    fun theAppStartsWithoutMoving() {
        failedMove().use {
            // A retry fails the same way while the old install does not answer.
            ui.onNodeWithText("The move stopped. Try again.").performClick()
            ui.waitUntil(20_000) { runCatching { ui.onNodeWithText("Start without moving").assertExists() }.isSuccess }
            ui.onNodeWithText("Start without moving").performClick()
            ui.waitUntil(10_000) { Move.state == Move.State.NONE }
            assertTrue(File(ctx.filesDir, "move-skipped").exists())
        }
    }
}
