/*
 * Runs the editor queue inside a foreground service. onCreate posts notification 1, enters the
 * foreground and takes a partial wake lock. Each onStartCommand either stops at once during a move
 * or makes sure one queue loop and one priority watcher are running on a main-thread scope. The
 * loop pushes progress text into notification 1, then stops the service. onDestroy cancels the
 * scope, releases the lock and calls enqueue when runnable edits remain and no move is in
 * progress.
 */
package app.galrator.android.edit

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.Process

import app.galrator.android.GalratorApp
import app.galrator.android.Move
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.kompakt.podcasts.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Foreground service that runs the editor queue and stops itself once the queue is done.
 */
class WorkService : Service() {

    /**
     * SupervisorJob keeps a failure in the loop or the watcher from cancelling the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Kept so that repeated starts can check whether the job is active instead of launching a
     * second copy.
     */
    private var loop: Job? = null
    private var priorityWatch: Job? = null
    private var wakeLock: android.os.PowerManager.WakeLock? = null
    /** Start id of the latest onStartCommand; the loop stops the service with it once it is done. */
    private var lastStartId: Int = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        SnipWriter.channels(this)
        // Falls back to the built-in English strings when no localized resources are loaded.
        val res = Words.resources
        val note = if (res == null) {
            English.format(emptyArray(), English.strings[English.names[R.string.work_note_getting_ready]] ?: "")
        } else {
            res.getString(R.string.work_note_getting_ready)
        }
        val n = progressNotification(note)
        // From API 29 the data-sync foreground type is passed; older versions use the overload
        // without a type.
        if (Build.VERSION.SDK_INT >= 29) {
            // Id 1 is the same id the loop uses with notify, so progress updates replace this
            // notification.
            startForeground(1, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(1, n)
        }
        // The timeout is 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours; onDestroy checks
        // isHeld because the timeout may already have released it.
        wakeLock = (getSystemService(Context.POWER_SERVICE) as android.os.PowerManager)
            .newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "galrator:edit")
            .apply { acquire(6 * 60 * 60 * 1000L) } // capped: a safety timeout
    }

    override fun onDestroy() {
        instance = null
        // Cancelling the scope also cancels a loop that has not finished, so its own
        // stopForeground and stopSelf never run.
        scope.cancel()
        val held = wakeLock
        if (held != null && held.isHeld) {
            held.release()
        }
        // Edits still pending and no move in progress: schedule another run.
        if (Move.state == Move.State.NONE && SnipWriter.runnable(GalratorApp.lib).isNotEmpty()) {
            enqueue(this)
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The loop reads this field when it finishes rather than capturing a value at launch, so
        // stopSelf gets the newest start id and succeeds.
        lastStartId = startId
        // No editing while a move is in progress.
        if (Move.state != Move.State.NONE) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // When a loop is already active, a new start only updates lastStartId.
        if (loop?.isActive != true) {
            loop = scope.launch {
                EditRunner.runQueue(this@WorkService, true) { text ->
                    getSystemService(NotificationManager::class.java)?.notify(1, progressNotification(text))
                }
                EditWorker.scheduleNextRetry(this@WorkService)
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf(lastStartId)
            }
        }
        if (priorityWatch?.isActive != true) {
            // Raises the worker threads' priority while the app is in the foreground with Turbo on.
            priorityWatch = scope.launch {
                // combine emits again whenever either flow emits. For example, foreground true
                // with turbo true gives -2, and any other combination gives 0.
                combine(GalratorApp.foreground, GalratorApp.settings.values) { fg, s ->
                    fg && s.turbo
                }.collect { shrunk ->
                    val p = if (shrunk) -2 else 0
                    AudioPass.workerPriority = p
                    // runCatching skips thread ids whose priority cannot be set, so a single bad
                    // id does not end the watcher.
                    for (tid in AudioPass.workerTids) runCatching {
                        Process.setThreadPriority(tid, p)
                    }
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Builds the notification at creation and again for each progress update; only the text
     * changes.
     */
    fun progressNotification(text: String): Notification {
        val res = Words.resources
        val title = if (res == null) {
            English.format(emptyArray(), English.strings[English.names[R.string.work_note_editing_title]] ?: "")
        } else {
            res.getString(R.string.work_note_editing_title)
        }
        return Notification.Builder(this, "work")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            // onlyAlertOnce: progress updates rebuild this, and without it each one would re-alert.
            .setOnlyAlertOnce(true)
            .setContentIntent(SnipWriter.openIntent(this, null))
            .build()
    }

    companion object {
        /** The running service, or null when it is not running. */
        @Volatile
        var instance: WorkService? = null
    }
}
