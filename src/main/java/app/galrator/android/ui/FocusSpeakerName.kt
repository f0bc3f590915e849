/*
 * Requests focus for a speaker name field and silently discards any exception the request throws.
 */
package app.galrator.android.ui

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.requestSpeakerNameFocus(focusRequester: FocusRequester) {
    runCatching { focusRequester.requestFocus() }
}
