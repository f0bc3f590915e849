/*
 * Renders one choice in the speed picker, labelled with the "normal" string at 1f and with
 * speedText otherwise, which saves the speed and closes the picker when chosen.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.galrator.android.Words
import app.galrator.android.model.Settings.Values
import app.kompakt.podcasts.R
import kotlin.math.abs

internal class SettingsPickSpeedRow(private val speed: Float, private val back: () -> Unit, private val settingsDelegate: MutableState<Values>) {
    @Composable
    operator fun invoke() {
        val name = if (speed == 1f) {
            val resources = Words.resources
            if (resources == null) {
                Words.English.format(arrayOf(), Words.English.strings[Words.English.names[R.string.settings_speed_normal]] ?: "")
            } else {
                resources.getString(R.string.settings_speed_normal)
            }
        } else speedText(speed)
        // Keyed on speed and back, so the action is rebuilt only when either of them changes.
        val pick = remember(speed, back) { SettingsPickSpeedAction(speed, back) }
        // The row shows as selected within a 0.01 tolerance, so a stored 1.249 still marks the
        // 1.25 row.
        ChoiceRow(
            name,
            abs(settingsDelegate.value.speed - speed) < 0.01f,
        ) {
            pick()
        }
    }

}
