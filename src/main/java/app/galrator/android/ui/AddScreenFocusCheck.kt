/*
 * Moves focus to the search field once, and only while the results list is empty.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class AddScreenFocusCheck(
    private val results: MutableState<*>,
    private val field: FocusRequester,
) {
    suspend fun run() {
        // Focus the search field while there are no results yet
        if ((results.value as List<*>).isEmpty()) {
            // Any failure from requestFocus is swallowed, so run never throws from here.
            runCatching { field.requestFocus() }
        }
    }
}
