/*
 * Requests focus for the field only when the query is empty, swallowing any exception from the
 * request.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

private fun focusOnEmptyQuery(query: MutableState<String>, field: FocusRequester) {
    if (query.value.isEmpty()) runCatching { field.requestFocus() }
}
