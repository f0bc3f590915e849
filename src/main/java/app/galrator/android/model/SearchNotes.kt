/*
 * The folded show-notes index the episode search reads: episode id to folded note text, kept in
 * one JSON file beside the library and, while memory allows, in a soft reference. SearchBuilder
 * writes it whole; add folds changed notes into it.
 */
package app.galrator.android.model

import android.util.Log
import java.io.File
import java.lang.ref.SoftReference
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** The notes search index stored in [file]. */
class SearchNotes(private val file: File) {
    /** Held while the index is built or changed. */
    val lock = Any()

    /** The index last read or written, dropped by the VM when memory runs short. */
    @Volatile var loaded: SoftReference<Map<String, String>>? = null

    private val serializer = MapSerializer(String.serializer(), String.serializer())

    /** Writes the whole [index] to the file; false when it couldn't be written. */
    fun write(index: Map<String, String>): Boolean =
        file.writeWhole(Library.json.encodeToString(serializer, index))

    /** The index, from memory or the file; null when it has not been built or can't be read. */
    fun load(): Map<String, String>? {
        loaded?.get()?.let { return it }
        synchronized(lock) {
            loaded?.get()?.let { return it }
            if (!file.exists()) return null
            val read = runCatching { Library.json.decodeFromString(serializer, file.readText()) }.getOrNull()
                ?: return null
            loaded = SoftReference(read)
            return read
        }
    }

    /** Folds the [changed] notes (episode id to note) into the index, if it has been built. */
    fun add(changed: Map<String, String>) {
        if (changed.isEmpty()) return
        synchronized(lock) {
            val index = load()?.toMutableMap() ?: return
            changed.forEach { (id, body) -> index[id] = SearchFold.fold(3000, body, true) }
            write(index)
            loaded = SoftReference(index)
        }
    }

    companion object {
        /** Logs a line about the index. */
        fun log(msg: String) {
            Log.i("Galrator", "Notes index: $msg")
        }
    }
}
