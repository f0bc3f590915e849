/*
 * Adds one clickable row per transcript line to a lazy list and lets taps grow or shrink a
 * contiguous selection held in range. The row for the playing index also gets a label with that
 * line's start time. Text is censored when clean is set. Picked rows show a black side bar and
 * bold black text, and the rest stay grey. Each tap also sets touched, which pickSnipRange checks
 * before it replaces the range with its own pick.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.galrator.android.Words
import app.galrator.android.model.Line
import app.galrator.android.model.Profanity
import app.galrator.android.model.Settings
import app.galrator.android.model.TimeFormat
import app.kompakt.podcasts.R
import kotlin.ranges.IntRange

class SnipLineRows(
    private val items: List<Line>,
    private val range: MutableState<IntRange>,
    private val touched: MutableState<Boolean>,
    private val playing: Int,
    private val clean: Boolean,
    private val settings: Settings.Values,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.itemsIndexed(items) { i, r ->
            val picked = i in range.value
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min)
                        .clickable {
                            // Set before the range changes, so a suggested range that arrives
                            // later will not overwrite the user's choice.
                            touched.value = true
                            val a = range.value.first
                            val b = range.value.last
                            // Extend the selection towards the tapped line, or shrink it from the nearer end
                            range.value =
                                when {
                                    i < a -> i..b
                                    i > b -> a..i
                                    i == a && a < b -> i + 1..b
                                    i == b && a < b -> a..i - 1
                                    // When a equals b, a tap on that single line keeps it, so the
                                    // a < b guards above stop a tap from emptying the selection.
                                    i == a -> range.value
                                    i - a <= b - i -> i..b
                                    else -> a..i
                                }
                        },
                verticalAlignment = Alignment.Top,
            ) {
                // A 4dp strip that stretches to the row's height through IntrinsicSize.Min and
                // marks picked rows.
                Box(
                    modifier =
                        Modifier
                            .width(4.dp)
                            .fillMaxHeight()
                            .background(color = if (picked) Color.Black else Color.White),
                )
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .padding(start = 12.dp, top = 6.dp, end = 16.dp, bottom = 6.dp),
                ) {
                    if (i == playing) {
                        // When Words.resources is null, the label comes from the English table, or
                        // is empty if the name lookup finds nothing.
                        Text(
                            text = "${
                                (
                                    Words.resources?.getString(R.string.snips_edit_pressed)
                                        ?: Words.English.format(
                                            arrayOf<Any>(),
                                            Words.English.strings[Words.English.names[R.string.snips_edit_pressed]] ?: "",
                                        )
                                    )
                            } · ${TimeFormat.format(r.start)}",
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(bottom = 2.dp),
                        )
                    }
                    val s = r.text
                    Text(
                        text =
                            if (clean == true) {
                                // Censoring changes only the displayed text; the line itself is
                                // left unchanged.
                                Profanity.censor(s, settings.muteGodsName)
                            } else {
                                s
                            },
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (picked) Color.Black else Color(0xFF7A7A7A),
                        fontWeight = if (picked) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }
    }
}
