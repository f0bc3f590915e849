/*
 * Runs one slice of decodePart as a Callable. While it runs, its thread is listed in
 * AudioPass.workerTids at the current worker priority, and its progress is merged with the other
 * slices' through the shared levels array.
 */
package app.galrator.android.edit

import java.io.File
import java.util.concurrent.Callable
import org.vosk.Model

internal class AudioPassDecodeCallable(
    private val file: File,
    private val trackIndex: Int,
    private val startUs: Long,
    private val endUs: Long,
    private val model: Model?,
    private val isStopped: () -> Boolean,
    // Progress of each part, one slot per part.
    private val levels: DoubleArray,
    private val slot: Int,
    private val onLevel: (Double) -> Unit,
) : Callable<AudioPass.Part> {
    override fun call(): AudioPass.Part {
        // Register this thread as a worker and run it at the current worker priority.
        val tid = android.os.Process.myTid()
        AudioPass.workerTids += tid
        // A refused priority change is ignored so the decode still runs.
        runCatching { android.os.Process.setThreadPriority(AudioPass.workerPriority) }
        try {
            // Report the average progress across all parts.
            return AudioPass.decodePart(file, trackIndex, startUs, endUs, model, isStopped) { f ->
                synchronized(levels) {
                    levels[slot] = f
                    // Locked on the shared array so concurrent slices write and average
                    // consistently; four slices at 1.0, 0.5, 0 and 0 report 0.375.
                    onLevel((0 until levels.size).sumOf { levels[it] } / levels.size)
                }
            }
        } finally {
            // Removed even when the decode fails or is stopped.
            AudioPass.workerTids -= tid
        }
    }
}
