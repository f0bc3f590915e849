/*
 * Two suspend helpers for the move screen. One runs the move once and then either restarts the app
 * or records why it failed. The other keeps refreshing a progress text from a shared
 * Move.Progress. Both read strings from Words.resources and fall back to the Words.English table
 * when it is null. The progress loop never returns, so it has to run in a coroutine that is
 * cancelled when it is no longer needed.
 */
package app.galrator.android.ui

import android.util.Log
import androidx.compose.runtime.MutableState
import app.galrator.android.GalratorApp
import app.galrator.android.MainActivity
import app.galrator.android.Move
import app.galrator.android.Words
import app.kompakt.podcasts.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Tries the move once on the IO dispatcher. On success this resets the move state,
 *  restarts the app and recreates the activity; on failure it puts the reason into
 *  [failed] and logs it. */
internal suspend fun moveInAndReport(
    failed: MutableState<String?>,
    activity: MainActivity,
    prog: Move.Progress,
) {
    // An earlier failure is cleared first, so a retry does not keep showing the old message while
    // it runs.
    failed.value = null
    // runCatching inside the IO context turns any exception from Move.moveIn into a failed Result
    // instead of letting it escape to the caller.
    val result = withContext(Dispatchers.IO) { runCatching { Move.moveIn(activity, prog) } }
    if (result.isSuccess) {
        Move.state = Move.State.NONE
        (activity.application as GalratorApp).start()
        activity.recreate()
    } else {
        val e = result.exceptionOrNull()
        // The exception's own message wins; with no exception or no message, the generic
        // something-wrong string is used.
        failed.value = e?.message ?: run {
            val resources = Words.resources
            if (resources == null) {
                Words.English.format(
                    arrayOf<Any>(),
                    Words.English.strings[Words.English.names[R.string.home_move_something_wrong]] ?: ""
                )
            } else {
                resources.getString(R.string.home_move_something_wrong)
            }
        }
        Log.w("Galrator", "Move failed", e)
    }
}

/** Every three seconds, shows in [shown] how far the move has come, or that it is
 *  still getting ready while the total is unknown. */
internal suspend fun showMoveProgress(
    shown: MutableState<String>,
    prog: Move.Progress,
) {
    while (true) {
        // A total of 0 or less means the size is not known yet, so the getting-ready text is shown
        // instead of done out of total.
        shown.value = if (prog.total > 0) {
            val args = arrayOf<Any>(sizeText(prog.done), sizeText(prog.total))
            val resources = Words.resources
            if (resources == null) {
                Words.English.format(
                    args,
                    Words.English.strings[Words.English.names[R.string.home_move_progress]] ?: ""
                )
            } else {
                resources.getString(R.string.home_move_progress, *args)
            }
        } else {
            val resources = Words.resources
            if (resources == null) {
                Words.English.format(
                    arrayOf<Any>(),
                    Words.English.strings[Words.English.names[R.string.home_move_getting_ready]] ?: ""
                )
            } else {
                resources.getString(R.string.home_move_getting_ready)
            }
        }
        // The loop has no exit condition; it ends only when delay throws because the coroutine was
        // cancelled.
        delay(3000)
    }
}
