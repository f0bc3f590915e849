package app.galrator.android.model

import kotlinx.coroutines.delay

/**
 * Waits 1.5 seconds in the coroutine, then starts archiveRead.
 */
suspend fun Library.startArchiveRead() {
    delay(1500)
    archiveRead.start()
}
