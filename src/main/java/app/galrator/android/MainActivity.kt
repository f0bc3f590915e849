/*
 * Hosts the app's Compose screen stack and links activity lifecycle events to shared app state.
 * When the Move state is not NONE, each hook steps aside and only MoveScreen is shown. Otherwise
 * onCreate restores the player, may push the Welcome screen and routes the launch intent through
 * openFromIntent, which onNewIntent reuses. onStart and onStop set the foreground flag, onResume
 * and onPause set the resumed flag, and onStop also runs queued actions and saves the library.
 * App composes the root from the stack: the top Screen inside a saveable state holder, the
 * feedback bar (floating over the content or below it) and MiniPlayer at the bottom; heights
 * measured there are written to Feedback.covering and Feedback.miniHeight.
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
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galrator.android.ui.ArtCache
import app.galrator.android.ui.Artwork
import app.galrator.android.ui.FeedbackBar
import app.galrator.android.ui.Hairline
import app.galrator.android.ui.Picking
import app.galrator.android.ui.PlayPauseIcon
import app.galrator.android.ui.ScreenContent
import app.galrator.android.ui.shortShowName
import com.calralin.mmd.components.text.TextMMD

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
        if (!settings.prefs.getBoolean("welcomed", false)) {
            settings.prefs.edit().putBoolean("welcomed", true).apply()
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
                ?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                .let { true }
        KeyEvent.KEYCODE_VOLUME_DOWN ->
            getSystemService(AudioManager::class.java)
                ?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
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
                    // The feed is read on the IO dispatcher. Its preview is pushed once it is
                    // read; a failed fetch says so and leaves the stack unchanged.
                    val fetched = Actions.actionScope.async(Dispatchers.IO) { readFeedCoroutine(url) }
                    Actions.actionScope.launch { openFollowLinkCoroutine(fetched, handleFollow, url) }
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

/** Lower bound for the touch slop, so a little finger drift on a tap is not read as a scroll. */
val TAP_DRIFT = 13.dp

/** Root: shows the top of the stack, the feedback bar and, where it fits, the mini player. */
@Composable
fun App(stack: SnapshotStateList<Screen>) {
    // Entries are keyed by top.toString(), so the removal callback only clears the right state if
    // Nav passes that same string. Two screens with equal toString() would share saved state.
    val places = rememberSaveableStateHolder()
    // Keyed on stack and places, so the same Nav survives recompositions and is rebuilt only if
    // either of them is replaced.
    val nav = remember(stack, places) {
        Nav(stack) { key -> places.removeState(key) } // release a popped screen's state
    }
    // With a single screen the handler is disabled, so back falls through to the default handling
    // instead of popping the last screen.
    BackHandler(enabled = stack.size > 1, onBack = nav::back)
    // last() throws on an empty list, so the stack must always hold at least one screen.
    val top = stack.last()
    // Touch slop raised to at least TAP_DRIFT; everything else comes from the platform.
    val cfg = LocalViewConfiguration.current
    val drift = LocalDensity.current.run { TAP_DRIFT.toPx() }
    // Delegation keeps every platform value except touchSlop. For example, at density 2.75,
    // TAP_DRIFT is 35.75 px, so a platform slop of 24 px becomes 35.75 px. The remember keys
    // rebuild the object when the configuration or density changes.
    val steady = remember(cfg, drift) {
        object : ViewConfiguration by cfg {
            override val touchSlop = maxOf(cfg.touchSlop, drift)
        }
    }
    val ime = WindowInsets.ime
    // A nonzero bottom IME inset is taken to mean the keyboard is showing. It is read during
    // composition, so App recomposes as the inset changes.
    val imeUp = with(LocalDensity.current) { ime.getBottom(this) > 0 }
    // Screens that never show the mini player; neither does anything while picking.
    val plain = when (top) {
        Screen.Playing, Screen.Settings, Screen.SettingsSearch,
        Screen.SettingsPlayback, Screen.SettingsBackground, Screen.SettingsAi,
        Screen.SettingsEditor,
        Screen.SettingsTranscription,
        Screen.SettingsClean,
        Screen.SettingsFeed,
        Screen.SettingsLook,
        is Screen.SettingsPick,
        Screen.SettingsSnips,
        Screen.SettingsTabs,
        Screen.SettingsHidden,
        Screen.SettingsAbout,
        Screen.Coffee,
        Screen.SettingsLegal,
        is Screen.LegalDoc,
        Screen.Report,
        is Screen.SpeakerName,
        Screen.Add,
        Screen.SignIn,
        Screen.GroqKey,
        Screen.GeminiKey,
        Screen.ScanSetup,
        is Screen.Instructions,
        is Screen.ShowSettings,
        is Screen.ShowSettingsPart,
        is Screen.SnipTool,
        Screen.Welcome,
        is Screen.SnipEdit,
        is Screen.AddToPlaylist -> false
        else -> !Picking.anyOn
    }
    val loaded = GalratorApp.player.loaded.collectAsState()
    // derivedStateOf makes App recompose only when the loaded episode switches between none and
    // some, not on every other change to the loaded state.
    val nowEpisode by remember { derivedStateOf { loaded.value.episodeId != null } }
    // The mini player shows only with no keyboard up, on a plain screen, with an episode loaded.
    val mini = !imeUp && plain && nowEpisode
    // Where the feedback bar floats over the bottom of the content instead of sitting below it.
    val over = mini || top == Screen.Home || top is Screen.Tab || top is Screen.Show ||
        top is Screen.PlaylistView || top == Screen.Playing
    CompositionLocalProvider(LocalViewConfiguration provides steady) {
        Column(Modifier.fillMaxSize().background(Color.White).systemBarsPadding()) {
            Box(Modifier.weight(1f)) {
                // Each screen is wrapped under its own key, so its rememberSaveable values survive
                // while other screens are on top.
                places.SaveableStateProvider(top.toString()) {
                    ScreenContent(top, nav)
                }
                // The floating bar's measured height is published as Feedback.covering. When this
                // branch leaves composition because over turns false, the effect is disposed and
                // resets covering to 0, so no stale overlap remains.
                if (over) {
                    Box(
                        Modifier
                            .align(Alignment.BottomCenter)
                            .onSizeChanged { LearnExternalSyntheticLambda4(8)(it) }
                    ) {
                        FeedbackBar()
                    }
                    DisposableEffect(Unit) {
                        onDispose { Feedback.covering = 0 }
                    }
                }
            }
            if (!over) {
                FeedbackBar()
            }
            if (mini) {
                // The wrapper exists only to measure the mini player, whose height is published to
                // Feedback.miniHeight whenever its layout size changes.
                Column(Modifier.onSizeChanged { Feedback.miniHeight = it.height }) {
                    MiniPlayer(nav)
                }
            }
        }
    }
}

/** Bar with the loaded episode; tapping it opens the player, the button plays or pauses. */
@Composable
fun MiniPlayer(nav: Nav) {
    val loaded by GalratorApp.player.loaded.collectAsState()
    val lib by GalratorApp.lib.state.collectAsState()
    // Draws nothing when no episode is loaded or the loaded id is not in the library.
    val episode = loaded.episodeId?.let { lib.episodes[it] } ?: return
    val podcast = lib.podcasts.firstOrNull { it.id == episode.podcastId }
    val playerArt = GalratorApp.settings.values.collectAsState().value.playerArt
    if (playerArt) {
        // The episode's own artwork wins; otherwise the podcast's is used. Without either, nothing
        // is preloaded.
        val art = episode.artworkUrl ?: podcast?.artworkUrl
        if (art != null) {
            // Warm the artwork cache for the bar's image.
            LaunchedEffect(art) { ArtCache.load(art, 600) }
        }
    }
    Hairline()
    Row(
        Modifier
            .fillMaxWidth()
            .background(Color.White)
            .clickable { nav.go(Screen.Playing) }
            .padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (playerArt) {
            Artwork(episode.artworkUrl ?: podcast?.artworkUrl, Modifier.size(40.dp), 4.dp, 160)
        } else {
            // A zero-width spacer keeps the row at the same 40 dp height when artwork is turned
            // off.
            Spacer(Modifier.size(0.dp, 40.dp))
        }
        Column(Modifier.weight(1f).padding(start = if (playerArt) 12.dp else 0.dp, end = 12.dp)) {
            // While playing, the line shows the shortened show name, or an empty string if the
            // podcast is not in the library. While paused, it shows the localized paused text.
            val status = if (loaded.playing) {
                podcast?.let { shortShowName(it.title) } ?: ""
            } else {
                // Without attached resources, fall back to the built-in English strings.
                val res = Words.resources
                if (res == null) {
                    // The resource id is mapped to its name, and the name to the English text,
                    // which is formatted with no arguments. An unmapped name yields an empty
                    // string.
                    Words.English.format(
                        emptyArray<Any?>(),
                        Words.English.strings[Words.English.names[R.string.home_paused]] ?: "",
                    )
                } else {
                    res.getString(R.string.home_paused)
                }
            }
            TextMMD(
                status,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
            TextMMD(
                episode.title,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // The inner clickable consumes the tap, so pressing the button toggles playback without
        // also opening the player screen. The selected semantics expose the playing state to
        // accessibility services.
        Box(
            Modifier
                .size(48.dp)
                .semantics { selected = loaded.playing }
                .clickable(role = Role.Button) { GalratorApp.player.toggle() },
            contentAlignment = Alignment.Center,
        ) {
            PlayPauseIcon(loaded.playing, 24.dp)
        }
    }
}
