/*
 * The shared pieces of the UI shell: a swipe row reveals its buttons and deletes on a long swipe,
 * picking counts, picks all and confirms a deletion, a paged list and the tab row turn by pages,
 * and Nav keeps one player screen on the stack.
 */
package app.galrator.android.ui

import android.app.Application
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertTopPositionInRootIsEqualTo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import com.calralin.mmd.ThemeMMD
import com.calralin.mmd.components.text.TextMMD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A plain Application runs the composables alone, so Words gets its resources set by hand in
 * setup.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedUiTest {
    @get:Rule
    val ui = createComposeRule()

    @Before
    fun words() {
        // Components look up their text through Words; it is set here and reset to null after each
        // test.
        Words.resources = ApplicationProvider.getApplicationContext<Application>().resources
        // openId is shared, static state; resetting it keeps a row left open by another test from
        // carrying over.
        RowSwipe.openId = null
    }

    @After
    fun clear() {
        Words.resources = null
    }

    @Test
    fun aSwipedRowShowsItsButtonsAndATapThenClosesItInsteadOfOpening() {
        val done = mutableListOf<String>()
        ui.setContent {
            ThemeMMD {
                // Row id "show:a"; a delete adds "deleted", an open adds "opened", and the single
                // button adds "played".
                SwipeRow(
                    "show:a", true, "Open", { done += "deleted" }, { done += "opened" },
                    { SwipeButton("Played", false, Delete) { done += "played" } }, {}, revealWidth = 80.dp,
                ) { TextMMD("Row A", Modifier.weight(1f)) }
            }
        }
        ui.onNodeWithText("Played").assertDoesNotExist()
        // A swipe from 90% to 40% of the width is half the row: enough to reveal the buttons, not
        // enough to delete.
        ui.onNodeWithText("Row A").performTouchInput { swipeLeft(startX = right * 0.9f, endX = right * 0.4f) }
        assertEquals("show:a", RowSwipe.openId)
        ui.onNodeWithText("Played").performClick()
        // A tap while the row is open only closes it, so "opened" is first recorded by the next
        // tap.
        ui.onNodeWithText("Row A").performClick()
        assertEquals(null, RowSwipe.openId)
        ui.onNodeWithText("Row A").performClick()
        assertEquals(listOf("played", "opened"), done)
        // A swipe across most of the width deletes at once.
        ui.onNodeWithText("Row A").performTouchInput { swipeLeft(startX = right * 0.95f, endX = right * 0.05f) }
        // The long swipe is expected to call the delete lambda at once, with no button tap.
        assertEquals("deleted", done.last())
    }

    @Test
    fun pickingCountsPicksAllAndConfirmsADeletionBeforeItRuns() {
        // Picking starts on with only "a" picked.
        val picking = Picking().apply { on = true; picked = setOf("a") }
        val deleted = mutableListOf<Set<String>>()
        ui.setContent {
            ThemeMMD { PickActions(picking, listOf("a", "b", "c"), {}, { deleted += it }, "To top") }
        }
        // Tapping the count "1 episode" picks all three ids on the list.
        ui.onNodeWithText("1 episode").performClick()
        assertEquals(setOf("a", "b", "c"), picking.picked)
        ui.onNodeWithText("Delete").performClick()
        // The sheet asks first: nothing is deleted until its Delete.
        assertEquals(listOf<Set<String>>(), deleted)
        // Two nodes now read "Delete"; onLast taps the sheet's, which confirms.
        ui.onAllNodesWithText("Delete").onLast().performClick()
        assertEquals(listOf(setOf("a", "b", "c")), deleted)
        // Confirming ends picking fully: this Picking and the shared anyOn are off, no question is
        // pending, and nothing stays picked.
        assertFalse(picking.on || picking.asking || Picking.anyOn)
        assertEquals(emptySet<String>(), picking.picked)
    }

    @Test
    fun aPagedListTurnsAWholePageAtATime() {
        ui.setContent {
            ThemeMMD {
                PagedColumn(Modifier.height(300.dp)) {
                    items((1..40).toList()) { TextMMD("Line $it", Modifier.height(50.dp)) }
                }
            }
        }
        ui.onNodeWithContentDescription("Previous page").assertIsNotEnabled()
        ui.onNodeWithContentDescription("Next page").assertIsEnabled().performClick()
        ui.onNodeWithText("Line 7").assertTopPositionInRootIsEqualTo(0.dp)
        ui.onNodeWithContentDescription("Previous page").performClick()
        ui.onNodeWithText("Line 1").assertTopPositionInRootIsEqualTo(0.dp)
        ui.onNodeWithContentDescription("Previous page").assertIsNotEnabled()
    }

    @Test
    fun tabsShowThePageOfTheSelectedTabAndSwipesTurnIt() {
        var picked = -1
        // Five tabs with index 4 (E) selected; the page shown holds the later tabs, so A is
        // off-screen at first.
        ui.setContent { ThemeMMD { Tabs(listOf("A", "B", "C", "D", "E"), 4) { picked = it } } }
        ui.onNodeWithText("A").assertDoesNotExist()
        ui.onNodeWithText("D").performClick()
        // Indices are zero-based: D is 3.
        assertEquals(3, picked)
        // Swiping right turns back a page, bringing A into view and taking E out.
        ui.onNodeWithText("D").performTouchInput { swipeRight(startX = 0f, endX = 300f) }
        ui.onNodeWithText("A").assertExists()
        ui.onNodeWithText("E").assertDoesNotExist()
    }

    @Test
    fun navKeepsOnePlayerScreenAndBackReportsThePoppedOne() {
        // Nav works on a plain state list; the lambda receives each screen that back pops.
        val stack = mutableStateListOf<Screen>(Screen.Home)
        val closed = mutableListOf<Screen>()
        val nav = Nav(stack) { closed += it }
        // Trace: [Home, Playing], then Episode gives [Home, Playing, Episode]; opening Playing
        // again removes the earlier one and puts it on top, and a further open changes nothing.
        nav.open(Screen.Playing)
        nav.open(Screen.Episode("e1"))
        nav.open(Screen.Playing)
        nav.open(Screen.Playing)
        assertEquals(listOf(Screen.Home, Screen.Episode("e1"), Screen.Playing), stack.toList())
        // Only two screens pop: once Home alone is left, the third back changes nothing and
        // reports nothing.
        nav.back(); nav.back(); nav.back()
        assertEquals(listOf<Screen>(Screen.Home), stack.toList())
        assertEquals(listOf(Screen.Playing, Screen.Episode("e1")), closed)
    }
}
