/*
 * The episode search as the running app shows it: an episode is found by a word of its title, and
 * by a word of its show notes once the notes are indexed; a result opens the episode; an episode of
 * a show followed from the Add page while the app runs is found too.
 */
package app.galrator.android.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import app.galrator.android.Actions
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import app.galrator.android.lib
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
class EpisodeSearchTest {
    @get:Rule
    val ui = createAndroidComposeRule<MainActivity>()

    private val podcasts = Podcasts(Podcasts.CATALOGUE + Podcasts.Show("plots", "Small Plots", "Cy Moss", false, listOf(
        Podcasts.Episode("Seeds", listOf("Sowing in spring."), emptyList()),
        Podcasts.Episode("Water", listOf("Rain barrels and compost tea."), emptyList()),
    )))

    @Before
    fun open() = runBlocking {
        Actions.follow(podcasts.feedUrl("plots")).await()
        ui.runOnUiThread { ui.activity.stack.add(Screen.EpisodeSearch) }
        ui.waitForIdle()
    }

    @After
    fun close() {
        podcasts.close()
    }

    /** Types [query] and waits for [title] among the results. */
    private fun find(query: String, title: String) {
        ui.onNode(hasSetTextAction()).performTextReplacement(query)
        ui.waitUntil(10_000) { ui.onAllNodes(hasText(title)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun findsByTitleAndOpensTheEpisode() {
        find("wat", "Water")
        ui.onNodeWithText("Seeds").assertDoesNotExist()
        ui.onNodeWithText("Water").performClick()
        assertEquals(Screen.Episode(lib.data.episodes.values.single { it.title == "Water" }.id), ui.activity.stack.last())
    }

    @Test
    fun findsAnEpisodeOfAShowFollowedFromTheAddPageWhileTheAppRuns() {
        for ((word, title) in listOf("garden" to "The Garden Hour", "market" to "Night Market Stories")) {
            ui.open(Screen.Add)
            ui.onNode(hasSetTextAction()).performTextReplacement(word)
            ui.onNode(hasSetTextAction()).performImeAction()
            ui.waitUntil(20_000) { ui.onAllNodes(hasText(title)).fetchSemanticsNodes().isNotEmpty() }
            ui.onNodeWithText(title).performClick()
            ui.waitUntil(20_000) { ui.onAllNodes(hasText("Add show")).fetchSemanticsNodes().isNotEmpty() }
            ui.onNodeWithText("Add show").performClick()
            ui.waitUntil(20_000) { ui.activity.stack.last() is Screen.Show }
        }
        // From Home, as the listener goes: its search icon.
        ui.runOnUiThread { ui.activity.stack.retainAll(listOf(Screen.Home)) }
        ui.onNodeWithContentDescription("Search").performClick()
        find("tomatoes", "Planting Tomatoes")
    }

    @Test
    fun findsByAWordInTheNotes() {
        find("compost", "Water")
        ui.onNodeWithText("Seeds").assertDoesNotExist()
    }
}
