/*
 * Hosts the app's Compose screen stack and links activity lifecycle events to shared app state.
 * When the Move state is not NONE, each hook steps aside and only MoveScreen is shown. Otherwise
 * onCreate restores the player, may push the Welcome screen and routes the launch intent through
 * openFromIntent, which onNewIntent reuses. onStart and onStop set the foreground flag, onResume
 * and onPause set the resumed flag, and onStop also runs queued actions and saves the library.
 */
package app.galrator.android

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateListOf
import androidx.core.view.doOnPreDraw

import app.galrator.android.edit.SnipWriter
import app.galrator.android.play.BackgroundPlay
import app.galrator.android.play.PlaybackService
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R

import com.calralin.mmd.ThemeMMD

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Set only when onCreate chose MoveScreen, so onResume recreates just an activity that took
     * the normal path before Move began, and never loops.
     */
    var showingMove = false

    /**
     * Starts at Home. onCreate and openFromIntent push onto it, and because it is Compose state,
     * App recomposes on each change.
     */
    val stack = mutableStateListOf<Screen>(Screen.Home)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Words.mark("activity")
        if (!ready) {
            showingMove = true
            setContent {
                ThemeMMD { MoveScreen(this) }
            }
            return
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // The result callback is empty, so startup goes on whether or not notifications are
            // granted.
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
                .launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        volumeControlStream = AudioManager.STREAM_MUSIC
        player.restoreLast()
        Words.mark("restore")
        // The flag is written on first launch either way, so Welcome can appear at most once, and
        // only if the library had no podcasts at that moment.
        if (!settings.p.getBoolean("welcomed", false)) {
            settings.p.edit().putBoolean("welcomed", true).apply()
            if (lib.state.value.podcasts.isEmpty()) stack.add(Screen.Welcome)
        }
        openFromIntent(intent)
        setContent {
            ThemeMMD { App(stack) }
        }
        // Marks when the first frame is about to draw
        window.decorView.doOnPreDraw {
            Words.mark("draw")
        }
    }

    /**
     * Both volume keys change the music stream, show the system volume UI and return true to
     * consume the event. Other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = when (keyCode) {
        KeyEvent.KEYCODE_VOLUME_UP ->
            getSystemService(AudioManager::class.java)
                // adjustStreamVolume not adjustSuggestedStreamVolume
                .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                .let { true }
        KeyEvent.KEYCODE_VOLUME_DOWN ->
            getSystemService(AudioManager::class.java)
                .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                .let { true }
        else -> super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!ready) return
        openFromIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        if (!ready) {
            if (!showingMove) recreate()
            return
        }
        GalratorApp.resumed.value = true
        // The check result is only reported after a trip to settings. Resetting sentToSettings
        // makes that message show once per trip.
        val blocked = BackgroundPlay.check(this)
        if (BackgroundPlay.sentToSettings) {
            BackgroundPlay.sentToSettings = false
            Feedback.show(
                text(
                    if (blocked) R.string.settings_background_still_blocked
                    else R.string.settings_background_now_on
                )
            )
        }
        val hub = player
        // While playback is running, the notification is refreshed through the live service, or
        // the service is started if none is running.
        if (hub.player.isPlaying) {
            val running = PlaybackService.running
            if (running != null) {
                if (PlaybackService.session.player.isPlaying) {
                    running.onUpdateNotification(PlaybackService.session, true)
                }
            } else {
                hub.startService()
            }
        }
    }

    override fun onPause() {
        if (ready) {
            GalratorApp.resumed.value = false
            Actions.cancelNotice(null)
        }
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        if (!ready) return
        GalratorApp.foreground.value = true
        // Clears the finished-edit notification and its pending batch
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(2)
        getSharedPreferences("ready", MODE_PRIVATE).edit().remove("batch").apply()
        // Runs on every start, after the edit notification and batch are cleared.
        SnipWriter.kick(this)
    }

    override fun onStop() {
        super.onStop()
        if (!ready) return
        GalratorApp.foreground.value = false
        Feedback.onMain { Feedback.state.value = null }
        // Runs the queued actions now instead of waiting for their timers
        val pending = Actions.pending.values.toList()
        Actions.pending.clear()
        for (action in pending) {
            action()
        }
        // Saves after the flushed actions, so their changes are included.
        lib.saveNow()
    }

    fun openFromIntent(intent: Intent?) {
        val data = intent?.data
        if (data != null && data.scheme == "galrator" && data.host == "follow") {
            val url = data.getQueryParameter("url")?.trim()
            if (url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
                val handleFollow: (Screen) -> Unit = { show ->
                    stack.add(show)
                }
                if (lib.following(url) != null) {
                    // Already followed, no fetch needed
                    handleFollow(Screen.Show(url))
                } else {
                    Feedback.show(text(R.string.app_opening), 3L)
                    // The feed is read on the IO dispatcher. The Show screen is pushed only on
                    // FeedResult.Ok, so a failed fetch leaves the stack unchanged.
                    val fetched = Actions.actionScope.async(Dispatchers.IO) { Actions.readFeed(url) }
                    Actions.actionScope.launch {
                        if (fetched.await() is FeedResult.Ok) handleFollow(Screen.Show(url))
                    }
                }
            }
            intent.data = null
            return
        }
        if (intent?.getStringExtra("open") == "backgroundPlay") {
            intent.removeExtra("open")
            // Avoids stacking a second copy when that screen is already on top.
            if (stack.last() != Screen.SettingsBackground) stack.add(Screen.SettingsBackground)
            return
        }
        intent?.getStringExtra("episodeId")?.let { id ->
            intent.removeExtra("episodeId")
            // An id the library does not know is dropped without pushing anything.
            if (lib.episode(id) != null) {
                stack.add(Screen.Episode(id))
            }
        }
    }

    // Falls back to the bundled English strings when no resources are loaded
    private fun text(id: Int): String {
        val resources = Words.resources
        return if (resources == null) {
            // Looks up the string by its resource name and formats it with no arguments. A missing
            // name yields an empty string.
            Words.English.format(emptyArray(), Words.English.strings[Words.English.names[id]] ?: "")
        } else {
            resources.getString(id)
        }
    }

    companion object {
        /**
         * Computed on each read, so every hook sees the current Move state.
         */
        val ready: Boolean get() = Move.state == Move.State.NONE
    }
}
