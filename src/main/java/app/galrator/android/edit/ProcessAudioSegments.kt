/*
 * Finds the first audio track and its duration in microseconds with a short-lived MediaExtractor,
 * then decodes the file through AudioPass.scan on a fixed pool, one task per slice. Every task
 * shares the progress lambda and a DoubleArray with one slot per slice. Once all tasks finish,
 * their windows are joined to derive one silence threshold, and the silences and lines from all
 * slices form a single result.
 */
package app.galrator.android.edit

import android.media.MediaExtractor
import android.media.MediaFormat

import app.galrator.android.Words
import app.galrator.android.model.EditState
import app.kompakt.podcasts.R

import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

import kotlin.jvm.internal.Ref.LongRef
import kotlin.jvm.internal.Ref.ObjectRef

import org.vosk.Model

/**
 * Decodes the audio track of [file] into loudness windows, silences and recognized lines.
 * Long files with a [model] are split into three slices that are decoded in parallel.
 */
internal suspend fun processAudioSegments(
    file: File,
    model: Model?,
    isStopped: () -> Boolean,
    stepName: ObjectRef<String>,
    stepStart: LongRef,
    lastUpdate: LongRef,
    id: String,
    status: (Any?) -> kotlin.Unit
): AudioPass.Result {
    // Publishes progress of the current step and records when it started and was last reported.
    val progress = { step: String, fraction: Double ->
        val now = System.currentTimeMillis()
        if (stepName.element != step) {
            stepName.element = step
            stepStart.element = now
        }
        lastUpdate.element = now
        EditRunner.setState(id, EditState("running", step, fraction), status)
    }
    val extractor = MediaExtractor()
    val (track, duration) = try {
        extractor.setDataSource(file.path)
        // A file with no track whose MIME type begins with "audio/" leaves track null, which leads to
        // the IOException below.
        val track = (0 until extractor.trackCount).firstOrNull { i ->
            extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
        }
        val duration = track?.let {
            val format = extractor.getTrackFormat(it)
            // A missing duration key gives 0, which keeps the file in one slice and makes the final
            // length come from the window count.
            if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
        } ?: 0L
        track to duration
    } finally {
        extractor.release()
    }
    // Without app resources the English table is used.
    val audioTrack = track ?: throw IOException(
        Words.resources?.getString(R.string.work_error_no_audio)
            ?: Words.English.format(
                emptyArray(),
                Words.English.names[R.string.work_error_no_audio]?.let { Words.English.strings[it] } ?: ""
            )
    )
    // Durations are microseconds, so splitting needs a model and more than 480 seconds; without a
    // model any length is one slice.
    val parts = if (model != null && duration > 480_000_000L) 3 else 1
    val done = DoubleArray(parts)
    val pool = Executors.newFixedThreadPool(parts)
    try {
        // Decode each slice on its own pool thread.
        val jobs = (0 until parts).map { index ->
            val start = if (parts == 1) 0L else duration * index / parts
            val end = if (index == parts - 1) Long.MAX_VALUE else duration * (index + 1) / parts
            pool.submit(
                Callable {
                    AudioPass.scan(
                        file, audioTrack, start, end, model, isStopped,
                        done, index, progress
                    )
                }
            )
        }
        val results = jobs.map { job ->
            try {
                // Results are awaited in slice order, so the list stays in timeline order.
                job.get()
            } catch (err: ExecutionException) {
                // Unwrapping rethrows the exception scan raised, and the finally block then stops
                // the remaining threads.
                throw err.cause ?: err
            }
        }
        pool.shutdownNow()
        val merged = FloatArray(results.sumOf { it.windows.size })
        var at = 0
        results.forEach { result ->
            System.arraycopy(result.windows, 0, merged, at, result.windows.size)
            at += result.windows.size
        }
        // One limit from all windows together makes every slice judge silence against the same
        // level.
        val limit = AudioPass.threshold(merged)
        val cuts = results.flatMapTo(ArrayList()) { result -> AudioPass.silences(result.windows, result.offset, limit) }
        val heard = results.flatMap { it.lines }.sortedBy { it.start }
        // Length in seconds comes from the duration, or otherwise from the window count times
        // 0.02.
        return AudioPass.Result((if (duration > 0) duration / 1_000_000.0 else merged.size * 0.02), heard, cuts)
    } finally {
        pool.shutdownNow()
    }
}
