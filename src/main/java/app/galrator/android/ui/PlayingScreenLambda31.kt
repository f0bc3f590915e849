/*
 * Handles four kinds of one-argument callback, chosen by classId. A scrub fraction updates the
 * position state, a paged scope gets one item added, a text value is stored while the second state
 * is cleared, and a permission result may post a message.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import app.galrator.android.Words
import app.kompakt.podcasts.R
import kotlin.Pair

private class PlayingScreenLambda31(
    private val classId: Int,
    private val state: MutableState<Any?>,
    private val otherState: MutableState<Any?>
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val fraction = p1 as Float
                val floatValue = fraction
                state.value = fraction
                val scrubAt = scrubAt
                val state = otherState
                val doubleValue = ((state.value as Pair<*, *>).first as Number).toDouble()
                // Maps the fraction into a range held as a Pair of start and length, so scrubAt =
                // start + length × fraction. With start 30, length 120 and fraction 0.25, scrubAt
                // becomes 60.0.
                scrubAt.value = ((state.value as Pair<*, *>).second as Number).toDouble() * floatValue + doubleValue
                return Unit
            }

            1 -> {
                val scope = p1 as PagedScope
                val itemContent = PlayingScreenItemContent(1, state, otherState)
                // Each call adds exactly one item to the scope, and that item's content captures
                // both states.
                scope.item(content = ComposableLambdaImpl(itemContent, true, -1869832395))
                return Unit
            }

            2 -> {
                val text = p1 as String
                // Stores the entered text and sets otherState to false.
                state.value = text
                otherState.value = false
                return Unit
            }

            else -> {
                val allowed = p1 as Boolean
                val booleanValue = allowed
                state.value = allowed
                // Only a false result writes a message to otherState; a true result leaves
                // otherState as it was.
                if (!booleanValue) {
                    val args = arrayOf<Any>()
                    val resources = Words.resources
                    val message: String
                    if (resources == null) {
                        // Without resources, fall back to the built-in English strings
                        val strings = Words.English.strings
                        // If the name has no English entry, the format call gets an empty string
                        // and no arguments.
                        val fallback = strings[Words.English.names[R.string.settings_scan_camera_needed]] as String?
                        message = Words.English.format(args, fallback ?: "")
                    } else {
                        message = resources.getString(R.string.settings_scan_camera_needed)
                    }
                    otherState.value = message
                }
                return Unit
            }
        }
    }
}
