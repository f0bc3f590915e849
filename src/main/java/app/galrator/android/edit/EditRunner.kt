/*
 * The edit pipeline's progress reports, as the transcription steps call them. The queue itself
 * (runQueue, process, current, stopped, currentJob) comes in a later step; this object holds only
 * the members that the transcription files call, and the pipeline extends it.
 */
package app.galrator.android.edit

import app.galrator.android.model.EditState
import kotlin.jvm.internal.Ref

object EditRunner {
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
