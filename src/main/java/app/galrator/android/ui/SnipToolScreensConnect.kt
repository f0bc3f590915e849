/*
 * Runs the connect step for a snip-export tool as a coroutine body. The network call runs on the
 * IO dispatcher, and the key, message and busy states are written from the calling context.
 * Success and failure both end as text in the message state. Connection status is then read from
 * SnipExport.isConnected, not from the call's result.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.Words
import app.galrator.android.edit.SnipExport
import app.kompakt.podcasts.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Connects [tool] with the entered key, shows the outcome as the message,
 * clears the key once the tool is connected and ends the busy state.
 */
class SnipToolScreensConnect(
    val tool: SnipExport.Tool,
    val keyDelegate: MutableState<String>,
    val messageDelegate: MutableState<String>,
    val busyDelegate: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The IO call and the building of the success text both sit inside runCatching, so a
        // failure in either becomes the fallback message below.
        val result = runCatching {
            if (tool == SnipExport.Tool.Notion) {
                // For Notion, the call's result is formatted into the success text; the Readwise
                // call's result is discarded.
                val connected = withContext(Dispatchers.IO) { SnipExport.connectNotion(keyDelegate.value) }
                Words.of(R.string.snips_connected_to, connected)
            } else {
                withContext(Dispatchers.IO) { SnipExport.connectReadwise(keyDelegate.value) }
                val args = arrayOf<Any?>()
                val resources = Words.resources
                if (resources == null) {
                    Words.English.format(args, Words.English.strings[Words.English.names[R.string.snips_connected_done]] ?: "")
                } else {
                    resources.getString(R.string.snips_connected_done)
                }
            }
        }
        // Uses the exception's own message, and falls back to the localized could-not-connect text
        // only when that message is null.
        val message = result.getOrElse { e ->
            e.message ?: run {
                val args = arrayOf<Any?>()
                val resources = Words.resources
                if (resources == null) {
                    Words.English.format(args, Words.English.strings[Words.English.names[R.string.snips_couldnt_connect]] ?: "")
                } else {
                    resources.getString(R.string.snips_couldnt_connect)
                }
            }
        }
        messageDelegate.value = message
        // Only a tool reported as connected gets its key cleared and a feedback notice naming its
        // label.
        if (SnipExport.isConnected(tool)) {
            keyDelegate.value = ""
            val args = arrayOf<Any?>(tool.label)
            val resources = Words.resources
            val text = if (resources == null) {
                Words.English.format(args, Words.English.strings[Words.English.names[R.string.snips_tool_connected]] ?: "")
            } else {
                resources.getString(R.string.snips_tool_connected, *args)
            }
            Feedback.show(text)
        }
        // Reset on every path that reaches this point, whether the connect succeeded or failed.
        busyDelegate.value = false
    }
}
