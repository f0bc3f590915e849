/*
 * The edit pipeline's progress reports, as the transcription steps call them, and which edit runs
 * now (current, currentJob, stopped), as SnipWriter's stop and restart read them. The queue itself
 * (runQueue, process) comes in a later step; this object holds only the members that the
 * transcription files and SnipWriter call, and the pipeline extends it.
 */
package app.galrator.android.edit

import app.galrator.android.model.EditState
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.jvm.internal.Ref

object EditRunner {
    /** The id of the episode being edited now; null while no edit runs. */
    val current = MutableStateFlow<String?>(null)

    /** Episodes whose running edit was stopped by the listener, so it is not taken up again. */
    val stopped: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The job editing [current]; cancelling it stops that edit. */
    @Volatile var currentJob: Job? = null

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
