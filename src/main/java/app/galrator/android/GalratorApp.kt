/*
 * Sets up the app's process-wide objects and background work. attachBaseContext installs a crash
 * filter, and onCreate restores the problem log, chains a crash recorder over that filter and
 * picks a Move state. onCreate calls start() only when that state is NONE. start() builds the
 * library on its own thread while settings, snips and the player are created, waits for it, wires
 * library callbacks, and launches coroutines that kick snip work when the network or settings
 * change.
 */
package app.galrator.android

import app.galrator.android.model.cleanUp
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.database.SQLException
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import app.galrator.android.edit.ChatGPT
import app.galrator.android.edit.SnipWriter
import app.galrator.android.feeds.Connection
import app.galrator.android.feeds.ConnectionWatchNetworkCallback
import app.galrator.android.model.Library
import app.galrator.android.model.Problems
import app.galrator.android.model.Sealed
import app.galrator.android.model.Settings
import app.galrator.android.model.SnipStore
import app.galrator.android.play.PlayerHub

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map

class GalratorApp : Application(), Configuration.Provider {
    companion object {
        lateinit var app: GalratorApp
        /**
         * lib, settings, snips and player are assigned only by start(), so reading them before it
         * runs throws UninitializedPropertyAccessException.
         */
        lateinit var lib: Library
        lateinit var settings: Settings
        lateinit var snips: SnipStore
        lateinit var player: PlayerHub

        /** Whether an Activity is on-screen. */
        val foreground = MutableStateFlow(false)

        /** Whether the main UI is up (Activity resumed). */
        val resumed = MutableStateFlow(false)

        /**
         * Refreshes every show in the background every `refreshHours` while online; with a
         * show [id], also runs one refresh soon for the new episodes [source] reported.
         */
        fun scheduleRefresh(ctx: Context, id: String? = null, source: String? = null) {
            val work = WorkManager.getInstance(ctx)
            val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val hours = settings.v.refreshHours.toLong().coerceAtLeast(1)
            work.enqueueUniquePeriodicWork(
                "refresh", ExistingPeriodicWorkPolicy.UPDATE,
                PeriodicWorkRequestBuilder<RefreshWorker>(hours, TimeUnit.HOURS).setConstraints(online).build(),
            )
            if (id == null) return
            work.enqueueUniqueWork(
                "refresh-new", ExistingWorkPolicy.KEEP,
                OneTimeWorkRequestBuilder<RefreshWorker>().setConstraints(online)
                    .setInputData(workDataOf("podcastId" to id, "source" to source)).build(),
            )
        }
    }

    /** WorkManager starts on its first use, with the default configuration. */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // A WorkManager task thread dying on an SQLException is logged instead of crashing the app.
        val existingHandler = Thread.getDefaultUncaughtExceptionHandler()
        // If there was no previous handler, any other exception is dropped without being passed
        // on.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            if (thread.name.startsWith("WM.task") && e is SQLException) {
                Log.w("Galrator", "WorkManager stopped", e)
            } else {
                existingHandler?.uncaughtException(thread, e)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Words.mark("app")
        app = this
        Words.resources = resources
        // App-wide problem log; restore the last session's lines.
        Problems.file = File(filesDir, "problems.log")
        synchronized(Problems.lines) {
            // A missing or unreadable file leaves the list unchanged; from a 200-line file only
            // the last 80 lines are kept, and the list's lock is held while adding.
            runCatching { Problems.file?.readLines() }.getOrNull()
                ?.let { Problems.lines.addAll(it.takeLast(80)) }
        }
        // Record crashes in the problem log, then hand them on to the previous handler.
        val fallback = Thread.getDefaultUncaughtExceptionHandler()
        // Because attachBaseContext ran first, fallback is the WM.task filter, so even an
        // SQLException that the filter swallows is noted as a Crash first.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            runCatching { Problems.note("Crash", e) }
            fallback?.uncaughtException(thread, e)
        }
        // Decide whether a data move is pending before anything opens the library.
        val f = filesDir
        // The checks run in order and the first match wins: a moved-out marker beats everything,
        // the package named here never moves in, an existing library.json or move-skipped marker
        // means there is nothing to move, and without the permission or a resolvable provider no
        // move starts.
        Move.state = when {
            File(f, "moved-out").exists() -> Move.State.MOVED_OUT
            packageName == "app.galrator.android" -> Move.State.NONE
            File(f, "library.json").exists() || File(f, "move-skipped").exists() -> Move.State.NONE
            checkSelfPermission("app.galrator.permission.MOVE") != PackageManager.PERMISSION_GRANTED -> Move.State.NONE
            packageManager
                .runCatching { resolveContentProvider("app.galrator.android.move", 0) }
                .getOrNull() != null -> Move.State.MOVING_IN
            else -> Move.State.NONE
        }
        // In MOVED_OUT or MOVING_IN, neither the library nor the player is started here.
        if (Move.state == Move.State.NONE) start()
    }

    /** Starts the library, settings, player and the background work that depends on them. */
    fun start() {
        // The library loads on its own thread while settings, snips and the player start.
        val libThread = Thread { lib = Library(this); Words.mark("library") }
            .apply { name = "Library"; start() }
        // This runs on the calling thread while the Library thread is still working.
        settings = Settings(this)
        // Secrets that Problems keeps out of its log.
        Problems.secrets = {
            runCatching { ActionsLambda6(1)() as List<String> }
                .getOrDefault(emptyList())
        }
        snips = SnipStore(filesDir)
        player = PlayerHub(this)
        Words.mark("player")
        // This waits until lib is assigned before the callbacks below are set on it.
        libThread.join()
        // Restore the saved ChatGPT session; rewrite the file if Sealed has a newer form for it.
        val journal = runCatching { ChatGPT.file.readText() }.getOrNull()
        ChatGPT.session.value = runCatching {
            Library.json.decodeFromString(ChatGPT.Session.serializer(), Sealed.open(journal))
        }.getOrNull()
        // Migration is tried only when the session decoded, its result is written back only when
        // it is not null, and a failed write is ignored.
        if (ChatGPT.session.value != null) Sealed.migrate(journal)
            ?.let { runCatching { ChatGPT.file.writeText(it) } }
        SnipWriter.channels(this)
        // A book lookup that throws counts as not hidden.
        lib.explicitHidden = { id -> runCatching { lib.book(id).rules.hidden }.getOrDefault(false) }
        lib.onNewEpisodes = { id, source -> scheduleRefresh(this, id, source) }
        lib.onFresh = { LearnLambda(1, this)(it) }
        lib.onFollowed = { Actions.watchCatalog(it) }
        scheduleRefresh(this)
        CoroutineScope(Dispatchers.IO).launch { lib.cleanUp() }
        // Look up scripture for the shows whose rules ask for it.
        CoroutineScope(Dispatchers.Default).launch {
            lib.shows().filter { it.rules.scripture }.forEach { Actions.findScripture(it.id) }
        }
        // Track whether the network is unmetered, and kick snip work when it changes.
        val onNetwork: () -> Unit = { SnipWriter.kick(this) }
        getSystemService(ConnectivityManager::class.java)?.let { connectivity ->
            Connection.wifi = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
                ?.run {
                    hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                            hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                } ?: false
            runCatching {
                // A failed registration is ignored, so Connection.wifi keeps this first reading.
                connectivity.registerDefaultNetworkCallback(ConnectionWatchNetworkCallback(onNetwork))
            }
        }
        SnipWriter.kick(this)
        Words.mark("app ready")
        // Re-plan snip edits whenever AI or transcription readiness changes.
        MainScope().launch {
            SnipWriter.editPlain()
            // The session value itself is unused; a change to it only makes aiReady be asked
            // again, and distinctUntilChanged lets only a changed pair through.
            combine(settings.values, ChatGPT.session) { s, _ -> SnipWriter.aiReady(null) to s.transcriptionReady }
                .distinctUntilChanged()
                .drop(0)
                .collect {
                    SnipWriter.editPlain()
                    SnipWriter.kick(this@GalratorApp)
                }
        }
        // Kick snip work again when the Wi-Fi-only setting changes.
        MainScope().launch {
            // Settings changes that leave wifiOnly the same do not trigger a kick.
            settings.values
                .map { it.wifiOnly }
                .distinctUntilChanged()
                .drop(0)
                .collect {
                    SnipWriter.kick(this@GalratorApp)
                }
        }
    }
}
