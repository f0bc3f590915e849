/*
 * Playlists as the running app shows them: add episodes to a new and to an existing playlist,
 * view one and play it all, raise and remove picked episodes, and bring a deleted one back.
 */
package app.galrator.android.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import app.galrator.android.Actions
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import app.galrator.android.lib
import app.galrator.android.model.Playlist
import app.galrator.android.player
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Podcasts

/**
 * Robolectric lets the Compose rule launch MainActivity on the JVM, so the tests read the library,
 * player and back stack directly.
 */
@RunWith(RobolectricTestRunner::class)
class PlaylistTest {
    @get:Rule
    val ui = createAndroidComposeRule<MainActivity>()

    /**
     * A stub feed server with one show, "plots", holding two episodes; setup follows its feed URL
     * and close() shuts it after each test.
     */
    private val podcasts = Podcasts(listOf(Podcasts.Show("plots", "Small Plots", "Cy Moss", false, listOf(
        Podcasts.Episode("Seeds", listOf("Sowing in spring."), emptyList()),
        Podcasts.Episode("Water", listOf("Rain barrels."), emptyList()),
    ))))
    /**
     * The library gives episodes their ids when the show is followed, so setup looks them up by
     * title afterwards.
     */
    private lateinit var seeds: String
    private lateinit var water: String

    @Before
    fun follow() = runBlocking {
        // Awaiting the follow holds setup until the episodes are stored; without it the lookups
        // below could find nothing.
        Actions.follow(podcasts.feedUrl("plots")).await()
        // single fails setup unless exactly one episode has this title.
        seeds = lib.data.episodes.values.single { it.title == "Seeds" }.id
        water = lib.data.episodes.values.single { it.title == "Water" }.id
        // The "Following" banner would lie over the picking bar.
        while (true) Feedback.queue.active?.let { Feedback.queue.expire(it.id) } ?: break
    }

    @After
    fun close() {
        // Playback started by a test, as Play does, is stopped here so it does not carry into the
        // next test.
        player.stop()
        podcasts.close()
    }

    /** A playlist "Garden" of [ids], viewed. */
    private fun garden(vararg ids: String): String {
        // The playlist's id comes from the Playlist it builds; the caller uses the returned id
        // with ids() and the screen checks.
        val playlist = Playlist(name = "Garden", episodeIds = ids.toList())
        // Appends to the existing playlists rather than replacing them.
        lib.edit { it.copy(playlists = it.playlists + playlist) }
        ui.open(Screen.PlaylistView(playlist.id))
        return playlist.id
    }

    /**
     * The stored episode order of one playlist; single throws if that id is not present, for
     * instance before an undo has restored it.
     */
    private fun ids(id: String) = lib.data.playlists.single { it.id == id }.episodeIds

    @Test
    fun addsToANewPlaylist() {
        // Opened with Seeds then Water, so the new playlist is expected to hold them in that
        // order.
        ui.open(Screen.AddToPlaylist(listOf(seeds, water)))
        ui.onNode(hasSetTextAction()).performTextReplacement("Garden")
        ui.onNodeWithText("Create playlist").performClick()
        assertEquals(listOf(seeds, water), lib.data.playlists.single { it.name == "Garden" }.episodeIds)
        ui.onNodeWithText("Added to Garden").assertExists()
        // After creating, the add screen is expected to have left the top of the stack.
        assertEquals(false, ui.activity.stack.last() is Screen.AddToPlaylist)
    }

    @Test
    fun addsToAnExistingPlaylist() {
        val id = garden(seeds)
        ui.open(Screen.AddToPlaylist(listOf(water)))
        // Tapping an existing playlist appends Water after the Seeds already there, and the app
        // then shows that playlist.
        ui.onNodeWithText("Garden").performClick()
        assertEquals(listOf(seeds, water), ids(id))
        assertEquals(Screen.PlaylistView(id), ui.activity.stack.last())
    }

    @Test
    fun viewsAPlaylistAndPlaysItAll() {
        garden(seeds, water)
        ui.onNodeWithText("Seeds").assertExists()
        // Play starts the first episode and queues the rest: with [seeds, water], Seeds plays,
        // upNext becomes [water], and the player screen opens.
        ui.onNodeWithText("Play").performClick()
        assertEquals(seeds, player.ui.value.episodeId)
        assertEquals(listOf(water), lib.data.upNext)
        assertEquals(Screen.Playing, ui.activity.stack.last())
    }

    @Test
    fun raisesAndRemovesPickedEpisodes() {
        val id = garden(seeds, water)
        // A long press starts picking with Water picked.
        ui.onNodeWithText("Water").performTouchInput { longClick() }
        // The OnClick action of the "Back to top" node is run directly; Water moves ahead of
        // Seeds, so [seeds, water] becomes [water, seeds].
        ui.onNode(hasClickAction() and hasText("Back to top")).performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(listOf(water, seeds), ids(id))
        // Seeds is picked next, and Remove takes it out, leaving [water].
        ui.onNodeWithText("Seeds").performTouchInput { longClick() }
        ui.onNodeWithText("Remove").performClick()
        assertEquals(listOf(water), ids(id))
        ui.onNodeWithText("Removed from Garden").assertExists()
    }

    @Test
    fun aDeletedPlaylistLeavesItsScreenAndComesBackWithUndo() {
        val id = garden(seeds)
        // The delete runs on the UI thread, and waitForIdle lets the screen react before the stack
        // is checked.
        ui.runOnUiThread { lib.deletePlaylistWithUndo(id) }
        ui.waitForIdle()
        assertEquals(false, ui.activity.stack.last() is Screen.PlaylistView)
        // Undo brings the playlist back under the same id with its episodes.
        ui.onNodeWithText("Undo").performClick()
        assertEquals(listOf(seeds), ids(id))
    }
}
