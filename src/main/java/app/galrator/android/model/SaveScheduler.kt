/*
 * Deciding whether to save again and clearing lib.saveJob both happen under synchronized(lib), so
 * they are checked and changed together under the library's own lock.
 */
package app.galrator.android.model

import kotlinx.coroutines.delay

/**
 * Saves the library 3 s after it is scheduled, then again every 3 s for as
 * long as each save leaves newer data behind.
 */
internal class SaveScheduler(private val lib: Library) {

    suspend fun run() {
        while (true) {
            delay(3000)
            val wrote = lib.saveNow()
            val again = synchronized(lib) {
                if (wrote && lib.data !== lib.written) true
                else { lib.saveJob = null; false }
            }
            // Stop unless the data was saved and changed again since.
            if (!again) break
        }
    }
}
