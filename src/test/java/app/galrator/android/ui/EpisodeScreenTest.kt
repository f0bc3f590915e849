/*
 * The episode screen as the running app opens it (the episodeId intent extra): what the edit found
 * (summary, time saved, words heard, notes with a link), playing from a chapter or a passage,
 * asking for and stopping an edit, keeping or skipping a cut, and forgetting what was learned.
 */
package app.galrator.android.ui

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.media3.common.Player
import app.galrator.android.Actions
import app.galrator.android.MainActivity
import app.galrator.android.Screen
import app.galrator.android.lib
import app.galrator.android.model.Analysis
import app.galrator.android.model.Chapter
import app.galrator.android.model.EditState
import app.galrator.android.model.Lesson
import app.galrator.android.model.Line
import app.galrator.android.model.ScriptureRef
import app.galrator.android.model.Segment
import app.galrator.android.player
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
class EpisodeScreenTest {
    @get:Rule
    val ui = createAndroidComposeRule<MainActivity>()

    // The episode is a month old, so following the show queues no edit of it (the show edits only new ones).
    private val podcasts = Podcasts(listOf(Podcasts.Show("plots", "Small Plots", "Cy Moss", false, listOf(
        Podcasts.Episode("Seeds", listOf("Seeds and soil, more at https://example.org/seeds today.", "Damn this weather."), emptyList()),
    )))).apply { newest = Podcasts.monthAgo() }
    private lateinit var id: String

    @Before
    fun open() = runBlocking {
        val url = podcasts.feedUrl("plots")
        Actions.follow(url).await()
        id = lib.episodes(url).single().id
        lib.updateRules(url) { it.copy(scripture = true, lessons = listOf(Lesson("keptCut", "", "Sponsor", "Seeds"))) }
        lib.updateEpisode(id) { it.copy(state = EditState("done", savedSeconds = 95.0)) }
        lib.saveAnalysis(Analysis(
            id, "seeds.mp3", 60.0,
            showChapters = listOf(Chapter(0.0, "Opening"), Chapter(3.0, "Sowing")),
            segments = listOf(Segment("s1", 10.0, 20.0, "ad", "Sponsor read")),
            transcript = listOf(Line(0.0, 5.0, "Seeds and soil."), Line(5.0, 9.0, "Damn this weather.")),
            summary = "A talk about seeds.",
            scripture = listOf(ScriptureRef(4.0, 6.0, "John 3:16", translation = "ESV")),
            contentChecked = true,
        ))
        ui.runOnUiThread { ui.activity.openFromIntent(Intent().putExtra("episodeId", id)) }
        ui.waitForIdle()
    }

    @After
    fun close() {
        player.stop()
        podcasts.close()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
    }

    /** The node showing [text], once the page's list has scrolled to it. */
    private fun show(text: String): SemanticsNodeInteraction {
        ui.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
        return ui.onNodeWithText(text, substring = true)
    }

    @Test
    fun showsSummaryTalliesAndNotesWithALink() {
        show("A talk about seeds.")
        show("Time saved")
        show("1:35")
        show("In this episode")
        show("d*** × 1")
        val notes = show("https://example.org/seeds").fetchSemanticsNode().config[SemanticsProperties.Text].first()
        assertEquals(1, notes.getLinkAnnotations(0, notes.length).size)
        // No installed app opens the address: the tap does nothing and the notes stay.
        shadowOf(ui.activity.application).checkActivities(true)
        val link = notes.getLinkAnnotations(0, notes.length).single().item as LinkAnnotation.Clickable
        ui.runOnUiThread { link.linkInteractionListener!!.onClick(link) }
        show("https://example.org/seeds")
    }

    /** The positions the player is moved to by seeks (the player screen runs the clock on). */
    private fun seeks(): MutableList<Double> = mutableListOf<Double>().also { out ->
        player.player.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) out += new.positionMs / 1000.0
            }
        })
    }

    @Test
    fun aChapterPlaysFromItsStart() {
        val moved = seeks()
        show("Sowing").performClick()
        ui.waitForIdle()
        assertEquals(Screen.Playing, ui.activity.stack.last())
        assertEquals(id, player.ui.value.episodeId)
        assertEquals(listOf(3.0), moved)
    }

    @Test
    fun aPassagePlaysFromWhereItIsRead() {
        val moved = seeks()
        show("John 3:16 · ESV").performClick()
        ui.waitForIdle()
        assertEquals(Screen.Playing, ui.activity.stack.last())
        assertEquals(listOf(4.0), moved)
    }

    @Test
    fun requestsAndStopsAnEdit() {
        lib.updateEpisode(id) { it.copy(state = EditState()) }
        show("Process episode").performClick()
        assertTrue(lib.episode(id)!!.editRequested)
        show("Cancel").performClick()
        assertFalse(lib.episode(id)!!.editRequested)
    }

    @Test
    fun keepsAndSkipsACutAndRecountsTheTimeSaved() {
        show("Sponsor read").performClick()
        assertEquals(false, lib.analysis(id)!!.segments.single().userChoice)
        assertEquals(0.0, lib.episode(id)!!.state.savedSeconds, 0.0)
        show("Sponsor read").performClick()
        assertEquals(true, lib.analysis(id)!!.segments.single().userChoice)
        assertEquals(10.0, lib.episode(id)!!.state.savedSeconds, 0.0)
    }

    @Test
    fun forgetsWhatWasLearned() {
        show("Kept Sponsor")
        show("Forget").performClick()
        assertTrue(lib.podcast(podcasts.feedUrl("plots"))!!.rules.lessons.isEmpty())
        ui.onNodeWithText("Kept Sponsor").assertDoesNotExist()
    }
}
