/*
 * Loads an episode's saved analysis from disk as a Callable, returning null when the file is
 * missing, unreadable or stale.
 */
package app.galrator.android.model

import java.io.File
import java.util.concurrent.Callable

internal class LibraryLoadTask(private val library: Library, private val episodeId: String) : Callable<Analysis?> { override fun call(): Analysis? {
        val file = File(library.analysisDir, "$episodeId.json")
        if (!file.exists())
            return null
        // Any read or decode failure becomes null rather than an exception.
        val analysis = runCatching { Library.json.decodeFromString(Analysis.serializer(), file.readText()) }.getOrNull()
            ?: return null
        // Only an analysis of the episode's current local file is used.
        if (analysis.fileName != library.episode(episodeId)?.localFile)
            return null
        // If another thread cached an analysis first, that one is returned, so all callers share
        // one instance.
        return synchronized(library.analysisCache) {
            library.analysisCache.get(episodeId) ?: analysis.also { library.analysisCache.put(episodeId, it) }
        }
    } }
