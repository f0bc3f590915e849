package app.galrator.android.ui

import androidx.compose.runtime.State
import app.galrator.android.model.Settings
import app.galrator.android.play.PlayerHub

/**
 * Skips playback by an amount read from the settings in state at call time, so a later settings
 * change applies to the next press. Ids 0, 2 and every id above 3 go back, while ids 1 and 3 go
 * forward.
 */
internal class SkipStepAction(
    private val hub: PlayerHub,
    private val state: State<Settings.Values>,
    private val classId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                // skipBack is negated before it reaches skipBy, so a skipBack of 15 is passed as
                // -15.
                val seconds = -state.value.skipBack
                hub.skipBy(seconds)
                return Unit
            }

            1 -> {
                val skipForward = state.value.skipForward
                hub.skipBy(skipForward)
                return Unit
            }

            2 -> {
                val seconds = -state.value.skipBack
                hub.skipBy(seconds)
                // Ids 2 and 3 do the same skips as ids 0 and 1 but return true instead of Unit.
                return true
            }

            3 -> {
                val skipForward = state.value.skipForward
                hub.skipBy(skipForward)
                return true
            }

            else -> {
                val seconds = -state.value.skipBack
                hub.skipBy(seconds)
                return Unit
            }
        }
    }
}
