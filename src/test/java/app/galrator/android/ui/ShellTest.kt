/*
 * The app's frame: a screen not in the build shows GonePage, whose back pops it; the feedback bar
 * runs a banner's action once and closes a plain notice.
 */
package app.galrator.android.ui

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.galrator.android.Nav
import app.galrator.android.Screen
import com.calralin.mmd.ThemeMMD
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShellTest {
    @get:Rule
    val ui = createComposeRule()

    @Test
    fun aScreenNotBuiltShowsGonePageAndBackPopsIt() {
        // Home sits below the unknown document so that popping the top leaves exactly one screen
        // to compare against.
        val stack = mutableStateListOf<Screen>(Screen.Home, Screen.LegalDoc("no-such-document"))
        val nav = Nav(stack) {}
        // Only the top of the stack is composed; GonePage's Back reaches the stack through nav.
        ui.setContent { ThemeMMD { ScreenContent(stack.last(), nav) } }
        ui.onNodeWithText("This page is gone.").assertExists()
        ui.onNodeWithText("Back").performClick()
        assertEquals(listOf<Screen>(Screen.Home), stack.toList())
    }

    @Test
    fun theBarRunsAChoiceOnceAndClosesANotice() {
        var undone = 0
        // Feedback is shared across tests, so leftover banners are cleared first; otherwise one of
        // them could show instead of Deleted.
        clearBanners()
        ui.setContent { ThemeMMD { FeedbackBar() } }
        Feedback.show("Deleted", 30, "Undo", { undone++ })
        ui.onNodeWithText("Undo").performClick()
        ui.onNodeWithText("Deleted").assertDoesNotExist()
        // undone counts every run of the choice, so 1 shows that the tap ran it once and also
        // closed the banner.
        assertEquals(1, undone)
        Feedback.show("Saved", 30)
        ui.onNodeWithContentDescription("Close").performClick()
        ui.onNodeWithText("Saved").assertDoesNotExist()
    }
}
