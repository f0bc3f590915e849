/*
 * Cancelling this coroutine during the delay leaves flash and lastSkip set, because the clearing
 * copy never runs.
 */
package app.galrator.android.play

import kotlinx.coroutines.delay

 suspend fun PlayerHub.showSkipped() {
    // keep the skip notice visible for 30 s, then clear it
    delay(30_000)
    ui.value = ui.value.copy(flash = null, lastSkip = null)
}
