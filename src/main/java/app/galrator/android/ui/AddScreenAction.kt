/*
 * The follow runs on the caller's coroutine scope, and the message state updates once it
 * completes.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.Actions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Follows the feed at url and shows the resulting message.
internal fun CoroutineScope.add(
    url: String,
    message: MutableState<String?>,
) {
    launch {
        // Only the second element of the awaited pair becomes the message.
        message.value = Actions.follow(url).await().second
    }
}
