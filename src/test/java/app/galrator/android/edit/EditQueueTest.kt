/*
 * The edit pipeline from the app's start (D1): a requested edit starts the foreground work, which
 * downloads the audio, takes the publisher's transcript, has the Gemini stand-in edit it, saves
 * the analysis, refreshes the player's skips and posts the "ready" notice; a stop frees the queue;
 * a failed step waits for EditWorker's retry; Wi-Fi only holds the work until Wi-Fi comes; keeping
 * a cut recounts the tally and the skips.
 */
package app.galrator.android.edit

import android.app.NotificationManager
import android.content.Intent
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.galrator.android.Actions
import app.galrator.android.app
import app.galrator.android.lib
import app.galrator.android.player
import app.galrator.android.settings
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import stubs.GeminiServer
import stubs.Podcasts

@RunWith(RobolectricTestRunner::class)
class EditQueueTest {
    private val lines = listOf("Welcome to small plots.", "This episode is brought to you by Acme Seeds.",
        "Use promo code SEEDS for ten percent off.", "Now sow the seeds in rows.", "Water them well.")
    // Episodes a month old, so following the show queues none of them (the show edits only new ones).
    private val podcasts = Podcasts(listOf(Podcasts.Show("plots", "Small Plots", "Cy Moss", false,
        listOf(Podcasts.Episode("Seeds", lines, emptyList()), Podcasts.Episode("Soil", lines, emptyList())))))
        .apply { newest = Podcasts.monthAgo() }
    private val gemini = GeminiServer()
    private val url = podcasts.feedUrl("plots")

    @Before
    fun start() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Gemini's models and limits are kept app-wide: earlier tests' are dropped.
        Gemini.models.value = emptyList()
        Gemini.loadedAt = 0
        Gemini.usedUp.clear()
        settings.update { copy(editor = "gemini", geminiKey = GeminiServer.KEY, transcriber = "device", wifiOnly = false) }
        runBlocking { Actions.follow(url).await() }
    }

    @After
    fun stop() {
        podcasts.close()
        gemini.close()
    }

    private fun episode(title: String) = lib.episodes(url).first { it.title == title }

    /** Runs the main thread (and its clock) until [done], for up to a minute. */
    private fun runUntil(done: () -> Boolean): Boolean {
        val until = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return done()
    }

    /** Starts WorkService as the system does for the start the app asked for. */
    private fun startWork(): WorkService {
        val intent: Intent = shadowOf(app).nextStartedService
        assertEquals(WorkService::class.java.name, intent.component!!.className)
        // Robolectric reads no MP3: each download's length is told to its MediaExtractor.
        for (ep in lib.episodes(url)) ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(lib.episodesDir, "${ep.id}.mp3").path),
            MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg"); setLong(MediaFormat.KEY_DURATION, (ep.duration!! * 1e6).toLong()) }, ByteArray(0))
        return Robolectric.buildService(WorkService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun aRequestedEditRunsToTheReadyNoticeAndAKeptCutIsRecounted() {
        val ep = episode("Seeds")
        player.play(ep, autoAdvance = false)
        Actions.requestEdit(ep, false)
        val work = startWork()
        assertTrue(runUntil { lib.episode(ep.id)!!.state.isDone })
        assertTrue(File(lib.episodesDir, "${ep.id}.mp3").exists())
        val analysis = lib.analysis(ep.id)!!
        assertEquals(lib.published(ep.id)!!.transcript, analysis.transcript)
        val ad = analysis.segments.single { it.kind == "ad" }
        assertEquals(1, lib.episode(ep.id)!!.state.cuts)
        assertTrue(runUntil { player.ui.value.skips.any { it.id == ad.id } })
        val nm = shadowOf(work.getSystemService(NotificationManager::class.java))
        assertTrue(runUntil { nm.getNotification(2) != null })
        val notice = nm.getNotification(2)
        assertEquals("Seeds", notice.extras.getString("android.text"))
        // Keeping the cut: the tally and the player's skips follow.
        Actions.setCut(ep.id, ad.id, false)
        assertEquals(0, lib.episode(ep.id)!!.state.cuts)
        assertTrue(runUntil { player.ui.value.skips.none { it.id == ad.id } })
    }

    @Test
    fun aStoppedEditFreesTheQueueForTheNext() {
        // Gemini answers "too many requests" for now, so the first edit waits in its AI step.
        gemini.perMinute = 0
        Actions.requestEdit(episode("Seeds"), false)
        Actions.requestEdit(episode("Soil"), false)
        startWork()
        assertTrue(runUntil { EditRunner.current.value?.let { lib.episode(it)!!.state.step } == "Editing with Gemini" })
        val first = lib.episode(EditRunner.current.value!!)!!
        Actions.stopEditing(first)
        gemini.perMinute = 10
        val next = if (first.title == "Seeds") "Soil" else "Seeds"
        assertTrue(runUntil { episode(next).state.isDone })
        assertFalse(lib.episode(first.id)!!.state.isDone || lib.episode(first.id)!!.editRequested)
    }

    @Test
    fun aFailedStepWaitsForTheRetryThatEditWorkerRuns() {
        gemini.key = "another"
        val ep = episode("Seeds")
        Actions.requestEdit(ep, false)
        startWork()
        assertTrue(runUntil { lib.episode(ep.id)!!.retryAt != null })
        assertNull(EditRunner.current.value)
        val retry = WorkManager.getInstance(app).getWorkInfosForUniqueWork(EditWorker.RETRY).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, retry.state)
        // Fifteen minutes on, with the key right, the retry edits it.
        gemini.key = GeminiServer.KEY
        lib.updateEpisode(ep.id) { it.copy(retryAt = System.currentTimeMillis()) }
        WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(retry.id); setInitialDelayMet(retry.id) }
        assertTrue(runUntil { lib.episode(ep.id)!!.state.isDone })
        // The retry's run ends here, or it would take the next test's episodes alongside that test's own run.
        assertTrue(runUntil { WorkManager.getInstance(app).getWorkInfoById(retry.id).get()!!.state.isFinished })
    }

    @Test
    fun wifiOnlyHoldsTheWorkUntilWifiComes() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        fun network(unmetered: Boolean) = shadowOf(connectivity).networkCallbacks.forEach {
            it.onCapabilitiesChanged(connectivity.activeNetwork!!, ShadowNetworkCapabilities.newInstance().also { c ->
                shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                if (unmetered) shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            })
        }
        network(unmetered = false)
        settings.update { copy(wifiOnly = true) }
        shadowOf(Looper.getMainLooper()).idle()
        while (shadowOf(app).nextStartedService != null) Unit
        Actions.requestEdit(episode("Seeds"), false)
        assertNull(shadowOf(app).nextStartedService)
        val held = WorkManager.getInstance(app).getWorkInfosForUniqueWork("edit").get().single()
        assertEquals(NetworkType.UNMETERED, held.constraints.requiredNetworkType)
        network(unmetered = true)
        shadowOf(Looper.getMainLooper()).idle()
        startWork()
        assertTrue(runUntil { episode("Seeds").state.isDone })
    }
}
