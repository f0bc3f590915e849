/*
 * Three small composable callables each draw one list row: a chapter row that starts playback at
 * that chapter, and choice rows for a show's feed limit and playback speed. Each keeps its inputs
 * as constructor fields and is invoked with the item to draw. Click lambdas are wrapped in
 * remember, keyed on the captured values, so a new lambda is built only when one of them changes.
 * A null choice stands for the usual value: its label shows the app-wide setting from settings,
 * and a row counts as selected when the show's own rule equals the invoked value.
 */
package app.galrator.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules
import app.galrator.android.model.TimeFormat
import app.kompakt.podcasts.R

class EpisodeChoiceRowsContent(
    private val id: String,
    private val e: Episode,
    private val nav: Nav,
    private val widest: String,
) {
    @Composable
    operator fun invoke(c: Chapter) {
        // clickable comes before padding, so the whole padded row responds to taps, not just the
        // text inside it.
        val modifier: Modifier = Modifier
            .fillMaxWidth(1f)
            .clickable(onClick = remember(id, e, c, nav) {
                { nav.play(id, e, c) }
            })
            .padding(horizontal = Space.Margin, vertical = 8.dp)
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A Box sizes itself to its largest child, so the hidden widest label sets the column
            // width and the real start time is drawn over it at the top-start corner.
            Box(modifier = Modifier.padding(end = 12.dp)) {
                // Invisible widest label keeps the time column at a fixed width.
                Text(
                    text = widest, modifier = Modifier.clearAndSetSemantics { },
                    color = Color.Transparent, style = MaterialTheme.typography.labelLarge,
                )
                Text(text = TimeFormat.format(c.start), style = MaterialTheme.typography.labelLarge)
            }
            Text(text = c.title, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

class FeedLimitChoiceContent(
    private val rules: ShowRules,
    private val library: Library,
    private val id: String,
    private val settings: MutableState<Settings.Values>,
) {
    @Composable
    operator fun invoke(limit: Int?) {
        // A null limit is the "usual" row: its label wraps the app-wide feed limit in the
        // home_usual_value text.
        val label = if (limit == null) {
            val args = arrayOf<Any?>(limitLabel(settings.value.feedLimit))
            val resources = Words.resources
            // Without loaded resources the text comes from the Words.English table, and a missing
            // entry formats an empty string.
            if (resources == null) {
                Words.English.format(
                    args,
                    Words.English.strings[Words.English.names[R.string.home_usual_value]] ?: "",
                )
            } else {
                resources.getString(R.string.home_usual_value, *args)
            }
        } else {
            limitLabel(limit)
        }
        // The row is selected when the show's rule equals this limit, so the null row is selected
        // exactly when rules.feedLimit is null.
        ChoiceRow(
            label,
            rules.feedLimit == limit,
            onClick = remember(library, id, limit) {
                { library.setFeedLimit(id, limit) }
            },
        )
    }
}

class SpeedChoiceContent(
    private val rules: ShowRules,
    private val library: Library,
    private val id: String,
    private val settings: MutableState<Settings.Values>,
) {
    @Composable
    operator fun invoke(speed: Float?) {
        // For the usual row, an app-wide speed of 1f shows the "normal" word; a speed such as 1.5f
        // is shown through speedText instead.
        val label = if (speed == null) {
            Words.of(
                R.string.home_usual_value,
                if (settings.value.speed == 1f) Words.of(R.string.home_speed_normal)
                else speedText(settings.value.speed),
            )
        } else if (speed == 1f) {
            val resources = Words.resources
            if (resources == null) {
                Words.English.format(
                    arrayOf<Any?>(),
                    Words.English.strings[Words.English.names[R.string.home_speed_normal]] ?: "",
                )
            } else {
                resources.getString(R.string.home_speed_normal)
            }
        } else {
            speedText(speed)
        }
        // The click passes the invoked speed, which may be null, unchanged to library.setSpeed.
        ChoiceRow(
            label,
            rules.speed == speed,
            onClick = remember(library, id, speed) {
                { library.setSpeed(id, speed) }
            },
        )
    }
}
