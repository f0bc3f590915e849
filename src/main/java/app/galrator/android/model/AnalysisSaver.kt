/*
 * Writes one finished Analysis as JSON to a file named after its episode id in lib.analysisDir.
 */
package app.galrator.android.model

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class AnalysisSaver(private val quick: Boolean, private val lib: Library, private val done: Analysis) {
    suspend fun run(scope: CoroutineScope) {
        // Because delay can be cancelled, a cancellation during these 500 ms ends the save before
        // any file is written.
        if (quick) delay(500)
        val file = File(lib.analysisDir, "${done.episodeId}.json")
        val text = runCatching {
                Library.json.encodeToString(Analysis.serializer(), done)
            }.getOrNull() ?: return
        // The shared lock and the isActive check keep a cancelled save from writing the file.
        synchronized(lib.analysisWriteLock) { if (scope.isActive) file.writeWhole(text) }
    }
}
