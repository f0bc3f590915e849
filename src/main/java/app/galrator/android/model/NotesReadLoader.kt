/*
 * Loads the saved show notes from lib.notesFile as a JSON map of strings and publishes them into
 * lib._notes, merged with any pending moved notes; a file that can't be read is copied aside
 * first. If there were moved notes and writing them succeeds, they are cleared and the library is
 * saved.
 */
package app.galrator.android.model

import android.os.SystemClock
import android.util.Log
import java.io.File
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

internal class NotesReadLoader(private val lib: Library) {

    suspend fun run() {
        val started = SystemClock.elapsedRealtime()
        // A missing or unreadable file is treated as empty text, so the load goes on; an unreadable
        // one is copied aside first, as the next write of the notes replaces it.
        val text = if (lib.notesFile.exists()) try {
            lib.notesFile.readText()
        } catch (e: Throwable) { keepAside(e); "" } else ""
        // Empty text and malformed JSON both become an empty map, so bad file contents never stop
        // the load; a malformed file is copied aside first too.
        val saved: Map<String, String> = if (text.isEmpty()) emptyMap()
            else try {
                Library.json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), text)
            } catch (e: Throwable) { keepAside(e); emptyMap() }
        // Log the size of the notes file and how long reading and parsing it took.
        val ms = SystemClock.elapsedRealtime() - started
        // Integer division, so 1500 characters show as 1 KB and anything under 1024 shows as 0.
        Log.i("Galrator", "Show notes: ${text.length / 1024} KB read in $ms ms")
        // Merge what was saved with the notes waiting to be moved; the waiting
        // ones win when both cover an episode.
        val moved = lib.notesToMove
        val merged = saved + moved
        lib._notes.value = merged
        // Once the moved notes are written, clear them and save the library again.
        if (moved.isNotEmpty() && lib.writeNotes()) {
            lib.notesToMove = emptyMap()
            lib.written = null
            lib.saveNow()
        }
    }

    /** Reports the notes file as unreadable and keeps a copy of it, as the library's load does. */
    private fun keepAside(e: Throwable) {
        Problems.note("Reading the show notes", e)
        runCatching { lib.notesFile.copyTo(File(lib.dir, "notes-unreadable-${System.currentTimeMillis()}.json")) }
    }
}
