/*
 * Streams an episode's audio into a temporary file and then moves it into place. Failures are
 * raised as StoppedException or IOException. The IOException text comes from Android resources
 * when Words.resources is set, or from the bundled English strings otherwise. The connection is
 * always disconnected, and the partial file is deleted on any failure.
 */
package app.galrator.android.edit

import app.galrator.android.Words
import app.galrator.android.feeds.Http.open
import app.galrator.android.feeds.StoppedException
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.kompakt.podcasts.R

import java.io.File
import java.io.IOException

import kotlin.jvm.internal.Ref

/**
 * Downloads the episode's audio to [name] in the library's episodes folder through a ".part"
 * file, reporting progress while the length is known, and renames it into place once complete.
 */
suspend fun downloadEpisode(episode: Ref.ObjectRef<Episode>, lib: Library, name: String, isStopped: () -> Boolean, stepName: Ref.ObjectRef<String>, stepStart: Ref.LongRef, lastUpdate: Ref.LongRef, id: String, status: (Any?) -> Unit) {
    val audioUrl = episode.element.audioUrl

    val file = File(lib.episodesDir, name)
    // Opened before the try blocks, so a failure here propagates before any file exists.
    val conn = open(60000, audioUrl)
    // This is -1 when the server sends no length, which turns off both progress reports and the
    // short-read check.
    val total = conn.contentLengthLong
    val part = File(file.path + ".part")
    try {
        try {
            conn.inputStream.use { input ->
                part.outputStream().use { out ->
                    val buf = ByteArray(64 * 1024)
                    var done = 0L
                    var lastMetaDone = 0L
                    while (true) {
                        // Checked before each read, so a stop takes effect within one 64 KiB
                        // buffer.
                        if (isStopped()) throw StoppedException()
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        // Reports once more than 512 KiB has arrived since the last report.
                        // Example: if every read fills the buffer and total is 10 MiB, the first
                        // report comes at 576 KiB, a fraction of 0.05625.
                        if (total > 0 && done - lastMetaDone > 512 * 1024) {
                            EditRunner.processProgress(stepName, stepStart, lastUpdate, id, status, "Downloading", done.toDouble() / total)
                            lastMetaDone = done
                        }
                    }
                    // Nothing read, or less than the announced length: the download was cut short.
                    if (done == 0L || (total > 0 && done < total)) {
                        val os = arrayOf<Any>()
                        val resources = Words.resources
                        val text = if (resources == null) {
                            Words.English.format(os, Words.English.strings[Words.English.names[R.string.work_net_cut_short]] ?: "")
                        } else {
                            resources.getString(R.string.work_net_cut_short)
                        }
                        throw IOException(text)
                    }
                }
            }
        } catch (e: Exception) {
            // Also catches stops and cut-short errors, removing the partial file before rethrowing
            // the same exception.
            part.delete()
            throw e
        }
    } finally {
        conn.disconnect()
    }
    // renameTo signals failure by returning false rather than throwing.
    if (!part.renameTo(file)) {
        part.delete()
        val os = arrayOf<Any>()
        val resources = Words.resources
        val text = if (resources == null) {
            Words.English.format(
                os,
                Words.English.strings[Words.English.names[R.string.work_net_couldnt_save]]
                    ?: "")
        } else {
            resources.getString(R.string.work_net_couldnt_save)
        }
        throw IOException(text)
    }
}
