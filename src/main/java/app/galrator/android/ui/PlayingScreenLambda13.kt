/*
 * Runs one of three actions chosen by classId, and the captured flag picks between two outcomes
 * within each. first and second are cast to different types for each id, so the values given to
 * the object must match its id.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableDoubleState
import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.model.Episode

internal class PlayingScreenLambda13(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?,
    private val flag: Boolean
) : () -> Any? {

    override fun invoke(): Any? {
        val unit = Unit
        val secondValue = second
        val firstValue = first
        val enabled = flag
        when (classId) {
            0 -> {
                // When the flag is set, -1.0 is written to the double state; otherwise the pane
                // state switches to Scripture.
                if (enabled) {
                    (firstValue as MutableDoubleState).doubleValue = -1.0
                } else {
                    val pane = Pane.Scripture
                    (secondValue as MutableState<Any?>).value = pane
                }
                return unit
            }

            1 -> {
                if (enabled) {
                    GalratorApp.player.toggle()
                } else {
                    // Playback of the episode starts before the Playing screen is opened.
                    Actions.play(firstValue as Episode, false)
                    val playing = Screen.Playing
                    (secondValue as Nav).open(playing)
                }
                return unit
            }

            else -> {
                // The flag chooses which of the two captured callbacks runs; the other is not
                // called.
                if (enabled) {
                    (firstValue as () -> Any?).invoke()
                } else {
                    (secondValue as () -> Any?).invoke()
                }
                return unit
            }
        }
    }
}
