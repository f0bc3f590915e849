package app.galrator.android.model

import kotlinx.coroutines.delay

/**
 * Waits 2 seconds in the coroutine, then starts notesRead.
 */
suspend fun Library.startNotesRead() {
    delay(2000)
    notesRead.start()
}
