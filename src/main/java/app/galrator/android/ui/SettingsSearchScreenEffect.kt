/*
 * Runs as a coroutine effect whose only check is the query length, so focus is never requested
 * once the field holds text.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Focuses the search field while the query is still empty. */
class SettingsSearchScreenEffect(
    val queryDelegate: MutableState<String>,
    val field: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (queryDelegate.value.length == 0) {
            // Any exception from requestFocus, such as the requester not yet being attached, is
            // caught and dropped.
            runCatching {
                field.requestFocus()
            }
        }
    }
}
