/*
 * Shows one centered grey line with the episode position, and adds the total duration when the
 * widest position and duration pair fits the box width. Both parts are formatted by episodePlace.
 * The fit test is remembered and only recomputed when the duration, the maximum width or the label
 * style changes. The line is empty when whole is true or when showEpisodeTime is off.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign

import app.galrator.android.model.Settings
import app.galrator.android.play.PlayerHub

@Composable
internal fun BoxWithConstraintsScope.ClockReadoutsContent(
    ui: PlayerHub.Ui,
    at: Double,
    whole: Boolean,
    episodeTime: MutableState<Settings.Values>,
) {
    val labelSmall = MaterialTheme.typography.labelSmall
    val measurer = rememberTextMeasurer()
    val duration = ui.duration
    // whether the widest "position / duration" still fits the available width, with some slack
    val fitsBoth = remember(duration, constraints.maxWidth, labelSmall) {
        // Formatting the duration as its own position gives the end-of-episode string, which is
        // used to size the pair.
        val full = episodePlace(duration, duration)
        // The measured width gets an 8% margin, so a 200 px measurement needs a maxWidth of at
        // least 216 px.
        measurer.measure("$full / $full", labelSmall).size.width * 1.08f <= constraints.maxWidth
    }
    val place = episodePlace(at, duration)
    val line = if (!whole && episodeTime.value.showEpisodeTime) {
        // When the pair is too wide, only the position is shown.
        if (fitsBoth) "$place / ${episodePlace(duration, duration)}" else place
    } else {
        ""
    }
    Text(
        line,
        Modifier.fillMaxWidth(),
        color = Color(0xFF8A8A8A),
        textAlign = TextAlign.Center,
        maxLines = 1,
        style = labelSmall,
    )
}
