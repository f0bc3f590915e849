/*
 * Suspends, then sets a Compose state flag so that content reading it recomposes.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

// One-shot reveal: if the rest isn't shown yet, bring it in after a short delay.
suspend fun revealRestAfterDelay(rest: MutableState<Boolean>) {
    // If cancelled during the delay, the flag stays false.
    if (!rest.value) {
        delay(350)
        rest.value = true
    }
}
