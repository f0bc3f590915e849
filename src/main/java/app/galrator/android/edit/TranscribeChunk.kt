/*
 * Runs one cloud transcription call per chunk under a shared semaphore that caps how many run at
 * once, and reports progress as a fraction of all chunks. The IntRef counts finished chunks across
 * concurrent callers and feeds both in-flight and completion progress. While Groq's free limit
 * holds a chunk, the step reads so.
 */
package app.galrator.android.edit

import app.galrator.android.model.EditState
import app.galrator.android.model.Settings

import kotlin.jvm.internal.Ref.IntRef

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Semaphore

/**
 * Cloud transcription: call Groq for one file slice and update progress as slices respond.
 */
internal suspend fun CoroutineScope.transcribeChunk(
    gate: Semaphore,
    settings: Settings,
    chunk: CloudTranscribe.Chunk,
    lang: String,
    isStopped: () -> Boolean,
    id: String,
    finished: IntRef,
    chunks: List<CloudTranscribe.Chunk>,
    status: (EditState) -> kotlin.Unit,
    parentScope: CoroutineScope
): CloudTranscribe.Heard {
    // Acquiring before try means release runs only after a permit was actually taken.
    gate.acquire()
    try {
        val heard = CloudTranscribe.transcribe(
            { !isActive || isStopped() },
            chunk,
            { part: Double ->
                EditRunner.setState(
                    id,
                    EditState(
                        "running",
                        "Transcribing with Groq",
                        (finished.element + part) / chunks.size
                    ),
                    status
                )
            },
            settings.v.groqKey,
            lang
        ) { _ ->
            // Held by Groq's free limit: the step says so until the chunk is sent again.
            val waiting = EditState("running", "Waiting for Groq's free limit", finished.element.toDouble() / chunks.size)
            EditRunner.setState(id, waiting, status)
        }
        // Chunks finish in any order, so the shared count is updated under the parent scope's lock.
        val count = synchronized(parentScope) { ++finished.element }
        // With 3 of 4 chunks finished this reports 0.75.
        EditRunner.setState(
            id,
            EditState(
                "running",
                "Transcribing with Groq",
                count.toDouble() / chunks.size
            ),
            status
        )
        return heard
    } finally {
        gate.release()
    }
}
