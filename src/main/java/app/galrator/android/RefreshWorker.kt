/*
 * Runs a library refresh, a cleanup given the current episode id, then a SnipWriter kick, in that
 * order.
 */
package app.galrator.android

import app.galrator.android.model.cleanUp
import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.galrator.android.edit.SnipWriter

/** Refreshes the library in the background, then tidies it and kicks pending writes. */
class RefreshWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        // nothing to refresh once the library has moved out
        if (Move.state != Move.State.NONE) return Result.success()
        lib.refreshAll()
        val episodeId = player.ui.value.episodeId
        lib.cleanUp(episodeId)
        SnipWriter.kick(applicationContext)
        return Result.success()
    }
}
