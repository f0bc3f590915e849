/*
 * One FlowCollector type whose classId, fixed at construction, selects what each emitted value
 * does to the captured object. Each branch casts the value and captured to its own types, so
 * pairing an id with the wrong flow or object throws ClassCastException at the first emission.
 * Only branch 0 touches the player hub; the others update Compose state, a view or a scale factor.
 */
package app.galrator.android.play

import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.flow.FlowCollector

// flow collector shared by several collect calls; classId picks the behaviour.
class PlayerHubCollectors(
    private val classId: Int,
    private val captured: Any?,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (classId) {
            // ui state -> loaded state
            0 -> {
                val state = value as PlayerHub.Ui
                val hub = captured as PlayerHub
                // Only episodeId and playing are copied into a new Loaded that replaces the old
                // value, so each emission overwrites the previous loaded state.
                hub.loaded.value = PlayerHub.Loaded(
                    episodeId = state.episodeId,
                    playing = state.playing,
                )
            }

            // start stylus handwriting on the view (API 34+)
            1 -> {
                // The input method manager and the view, through the platform's public call.
                val (imm, view) = captured as Pair<InputMethodManager, View>
                // Below API 34 the emission does nothing, and this branch never reads the emitted
                // value.
                if (Build.VERSION.SDK_INT >= 34) {
                    imm.startStylusHandwriting(view)
                }
            }

            // track active hover, focus and press interactions
            2 -> {
                val interaction = value as Interaction
                val interactions = captured as SnapshotStateList<Interaction>
                // Each end event removes the start event it carries, so the list holds only
                // interactions still in progress; other interaction kinds leave it unchanged.
                when (interaction) {
                    is HoverInteraction.Enter -> interactions.add(interaction)
                    is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                    is FocusInteraction.Focus -> interactions.add(interaction)
                    is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                    is PressInteraction.Press -> interactions.add(interaction)
                    is PressInteraction.Release -> interactions.remove(interaction.press)
                    is PressInteraction.Cancel -> interactions.remove(interaction.press)
                }
            }

            // update the motion duration scale factor
            else -> {
                // Any Number is accepted and converted to Float; for example, the Int 2 becomes
                // 2.0f.
                val scale = (value as Number).toFloat()
                (captured as MutableFloatState).floatValue = scale
            }
        }
    }
}
