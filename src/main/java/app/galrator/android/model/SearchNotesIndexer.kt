/*
 * If the index still can't be loaded after lib.searchBuild completes, an empty map is returned, so
 * callers never get null.
 */
package app.galrator.android.model

/**
 * Returns the notes search index. If it isn't ready, onBuilding runs first and
 * the index is read again once the build has finished.
 */
internal class SearchNotesIndexer(
    private val lib: Library,
    private val onBuilding: () -> Unit,
) {

    suspend fun run(): Map<String, String> {
        lib.searchNotes.load()?.let { return it }
        onBuilding()
        lib.searchBuild.await()
        return lib.searchNotes.load() ?: emptyMap()
    }
}
