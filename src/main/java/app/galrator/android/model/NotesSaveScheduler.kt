/*
 * Writes the show notes every 3 s, then stops and clears lib.notesSaveJob under notesLock.
 */
package app.galrator.android.model

import kotlinx.coroutines.delay

internal class NotesSaveScheduler(private val lib: Library) {

    suspend fun run() {
        while (true) {
            delay(3000)
            val snapshot = lib._notes.value
            val wrote = lib.writeNotes()
            val again = synchronized(lib.notesLock) {
                // Reference comparison, so any newly assigned notes map counts as a change, even
                // with equal contents.
                if (wrote && lib._notes.value !== snapshot) true
                else { lib.notesSaveJob = null; false }
            }
            // Stop unless the notes were written and changed again since.
            if (!again) break
        }
    }
}
