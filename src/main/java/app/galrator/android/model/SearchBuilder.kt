/*
 * Waits for the archive and for the notes to be read. It then folds every note body with
 * SearchFold under the searchNotes lock and stores the result as the index. Finally it adds,
 * outside that lock, the entries that changed in the meantime.
 */
package app.galrator.android.model

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Builds the notes search index from the loaded notes, then adds any notes
 * that changed while it ran.
 */
internal class SearchBuilder(private val lib: Library) {

    suspend fun run() {
        lib.awaitArchive(); lib.notesRead.await()
        // A null notes value is treated as no notes.
        var seen = lib._notes.value ?: emptyMap()
        synchronized(lib.searchNotes.lock) {
            val t = System.nanoTime()
            val built = ConcurrentHashMap<String, String>(seen.size * 2)
            seen.forEach { (id, body) -> built[id] = SearchFold.fold(3000, body, true) }
            lib.searchNotes.write(built)
            SearchNotes.log("built for ${built.size} episodes in ${(System.nanoTime() - t) / 1_000_000} ms")
            // Cache what was built, so the first search doesn't reload it.
            lib.searchNotes.loaded = SoftReference(built)
        }
        // Notes can change while the build runs; add those that did.
        val now = lib._notes.value ?: emptyMap()
        // Identity check: if the same map object is still there, the diff is skipped.
        if (now !== seen) {
            // Only notes that are new or have a changed body since the snapshot are passed on;
            // notes removed since then are not in this map.
            lib.searchNotes.add(now.filter { (id, body) -> seen[id] != body })
        }
    }
}
