/*
 * The saved snips: one list, read from snips.json in the files directory at construction,
 * published as a StateFlow and written back whole by save.
 */
package app.galrator.android.model

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.builtins.ListSerializer

/** Snips kept in [dir]/snips.json. */
class SnipStore(dir: File) {
    private val file = File(dir, "snips.json")
    private val serializer = ListSerializer(Snip.serializer())

    /** Every snip; a missing or unreadable file reads as none. */
    val all = MutableStateFlow(
        runCatching { Library.json.decodeFromString(serializer, file.readText()) }.getOrDefault(emptyList()),
    )

    /** Writes the current list; false when the write failed. */
    fun save(): Boolean = file.writeWhole(Library.json.encodeToString(serializer, all.value))

    /** Replaces the snip [id] by [change] of it and saves; nothing happens when it is gone. */
    @Synchronized
    fun update(id: String, change: (Snip) -> Snip) {
        val list = all.value
        if (list.none { it.id == id }) return
        all.value = list.map { if (it.id == id) change(it) else it }
        save()
    }
}
