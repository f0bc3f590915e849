/*
 * Runs one banner channel for the app. show() may be called from any thread and is moved onto the
 * main looper, so the queue and timer are only touched there. publish() copies the queue's active
 * entry into state for the UI and keeps one timer per active entry. When that timer fires, it
 * expires the entry, runs onExpire and publishes again, so waiting entries surface one after
 * another.
 */
package app.galrator.android.ui

import android.os.Handler
import android.os.Looper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal object Feedback {
	val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

	/** The snackbar's measured height; 0 until known. */
	var slot = 0

	var covering = 0

	/** The mini player's measured height in pixels, written by App; 0 while it is not shown. */
	var miniHeight = 0

	private val main = Handler(Looper.getMainLooper())

	// Requests from any thread are marshalled onto main; publish() mirrors the active entry into state.
	val queue = FeedbackQueue()

	val state = MutableStateFlow<FeedbackQueue.Entry?>(null)

	private var clear: Job? = null
	private var timedId: Long? = null

	fun onMain(block: () -> Unit) {
		// Runs inline when already on main, so state updates at once; otherwise it is posted and
		// keeps post order.
		if (Looper.myLooper() === Looper.getMainLooper()) block() else main.post(block)
	}

	/** Publishes the active entry and, when it changed, restarts the timer that expires it. */
	fun publish() {
		val active = queue.active
		state.value = active
		// The same id, or null on both sides, means the entry is unchanged, so its running timer
		// is kept rather than restarted.
		if (timedId == active?.id) return
		clear?.cancel()
		timedId = active?.id
		clear = active?.let { entry ->
			scope.launch {
				// Because offer raises seconds to at least 1, the default of 5 waits 5000 ms.
				delay(entry.seconds * 1000)
				// expire returns null if this entry is no longer active, and then onExpire is
				// skipped.
				queue.expire(entry.id)?.onExpire?.invoke()
				publish()
			}
		}
	}

	fun show(
		text: String,
		seconds: Long = 5,
		actionLabel: String? = null,
		onAction: (() -> Unit)? = null,
		onExpire: (() -> Unit)? = null
	) = onMain {
		queue.offer(
			text,
			seconds,
			actionLabel,
			onAction?.let { feedbackCallback(it) },
			onExpire?.let { feedbackCallback(it) }
		)
		publish()
	}
}
