/*
 * The edit pipeline's shared state and progress reports: which episode is being edited, which
 * edits were asked to stop, and the step reports the transcription steps make. The queue loop and
 * the per-episode process (runQueue, in EditQueue.kt) read the library and run on this state.
 */
package app.galrator.android.edit

import app.galrator.android.model.EditState
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

object EditRunner {
    /** The id of the episode being edited now, or null while the queue is idle. */
    val current = MutableStateFlow<String?>(null)

    /** Ids whose running edit was asked to stop; the process checks it between steps. */
    val stopped: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The coroutine editing [current]; cancelling it stops that edit. */
    @Volatile
    var currentJob: Job? = null

    /** Reports [state] as the state of episode [id] through [status]. */
    fun setState(id: String, state: EditState, status: (EditState) -> Unit) {
        status(state)
    }

    /**
     * Reports [fraction] of [step] for episode [id], first noting in [stepName]/[stepStart] when a
     * new step begins and in [lastUpdate] when this report was made.
     */
    fun processProgress(
        stepName: Ref.ObjectRef<String>, stepStart: Ref.LongRef, lastUpdate: Ref.LongRef,
        id: String, status: (EditState) -> Unit, step: String, fraction: Double,
    ) {
        val now = System.currentTimeMillis()
        if (stepName.element != step) {
            stepName.element = step
            stepStart.element = now
        }
        lastUpdate.element = now
        setState(id, EditState("running", step, fraction), status)
    }
}
