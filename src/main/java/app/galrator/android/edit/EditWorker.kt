/*
 * The WorkManager side of the edit queue: EditWorker runs the queue when the foreground service
 * can't (a refused start, every episode held for Wi-Fi), and scheduleNextRetry wakes it when the
 * earliest re-queued edit may be tried again. enqueue asks for one run once a network is up.
 */
package app.galrator.android.edit

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.galrator.android.Move
import app.galrator.android.lib
import app.galrator.android.settings
import java.util.concurrent.TimeUnit

/** Runs the edit queue in the background, then schedules the next retry. */
class EditWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        // No editing while the library moves out.
        if (Move.state != Move.State.NONE) return Result.success()
        EditRunner.runQueue(applicationContext, false) {}
        scheduleNextRetry(applicationContext)
        return Result.success()
    }

    companion object {
        /** Unique name of the run that waits for the next retry. */
        const val RETRY = "edit-retry"

        /**
         * Schedules one run for when the earliest requested episode's retry time ([Episode.retryAt])
         * comes, replacing an earlier schedule; nothing when no episode waits.
         */
        fun scheduleNextRetry(ctx: Context) {
            val next = lib.views().requested.mapNotNull { it.retryAt }.minOrNull() ?: return
            val delay = (next - System.currentTimeMillis()).coerceAtLeast(0L)
            WorkManager.getInstance(ctx).enqueueUniqueWork(
                RETRY, ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<EditWorker>().setConstraints(network())
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS).build(),
            )
        }

        /** The network an edit needs: unmetered when the settings ask for Wi-Fi only. */
        internal fun network(): Constraints = Constraints.Builder()
            .setRequiredNetworkType(if (settings.v.wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .build()
    }
}

/** Asks WorkManager for one run of the edit queue once the network allows it. */
fun enqueue(ctx: Context) {
    WorkManager.getInstance(ctx).enqueueUniqueWork(
        "edit", ExistingWorkPolicy.KEEP,
        OneTimeWorkRequestBuilder<EditWorker>().setConstraints(EditWorker.network()).build(),
    )
}
