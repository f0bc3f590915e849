/*
 * Applies button semantics to a playing-screen control: the configuration gets the Button role and
 * the label as its content description. Its click action sets the player's playback speed back to
 * 1 and writes 2 into the shared state when classId is 0, or 3 otherwise.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import app.galrator.android.play.PlayerHub

/** Semantics of a clickable playing-screen control: a button described by [label]
 * whose click runs the matching player action. */
internal class PlayingScreenSemanticsAction(
    private val label: String,
    private val hub: PlayerHub,
    private val state: MutableState<Int?>,
    private val classId: Int,
) : (SemanticsConfiguration) -> Unit {
    override fun invoke(configuration: SemanticsConfiguration) {
        val semantics = configuration
        val label = label
        val classId = classId
        val hub = hub
        val state = state
        run<Unit> {
            semantics.role = Role.Button
            semantics.contentDescription = label
            // Returning true from this lambda reports the click as handled.
            semantics.onClick {
                hub.player.setPlaybackSpeed(1f)
                // Only a classId of exactly 0 writes 2, and any other id, including negative ones,
                // writes 3.
                state.value = if (classId == 0) 2 else 3
                true
            }
        }
    }
}
