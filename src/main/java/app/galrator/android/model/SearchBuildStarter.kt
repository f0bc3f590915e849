package app.galrator.android.model

import kotlinx.coroutines.delay

/**
 * Waits 8 seconds in the coroutine, then starts searchBuild.
 */
suspend fun Library.startSearchBuild() {
    delay(8000)
    searchBuild.start()
}
