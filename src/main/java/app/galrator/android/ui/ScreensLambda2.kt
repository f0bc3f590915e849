/*
 * Supplies small, fixed pieces of Compose UI, each picked by an integer id, for use as composable
 * content on the home and settings screens. A ScreensLambda2 instance keeps its id for life.
 * Invoking it runs a when over that id to emit an icon, a section title, a note, a button, a text
 * or nothing. Labels come either from Words.of or from the local stringOf helper. The companion
 * holds one shared instance per id from 0 to 29, so callers reuse those instead of building new
 * ones.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galrator.android.Words
import app.kompakt.podcasts.R

// Uses the app resources when available, otherwise the bundled English strings.
private fun stringOf(id: Int): String {
    // Words.resources is read on every call, with no caching here, so labels switch to the app
    // resources as soon as it is set.
    val resources = Words.resources
    return if (resources == null) {
        // The resource id is mapped to a name through Words.English.names, and the name to its
        // English text. A missing text falls back to an empty string, and the result is formatted
        // with no arguments.
        Words.English.format(arrayOf(), Words.English.strings[Words.English.names[id]] ?: "")
    } else {
        resources.getString(id)
    }
}

internal class ScreensLambda2(private val classId: Int) {
    /**
     * Emits the content for this instance's id. Ids 5, 6 and 16 emit nothing. Any id above 28,
     * such as the one in INSTANCE29, falls through to the else branch.
     */
    @Composable
    operator fun invoke() = when (classId) {
        // Ids 0 and 7 draw the same sliders icon and differ only in the accessibility description.
        0 -> {
                Icon(
                    imageVector = SlidersIcon,
                    contentDescription = stringOf(R.string.common_settings),
                )
        }
        1 -> {
                // Title and note are emitted with no wrapping Column, so their arrangement depends
                // on the caller's container, unlike ids 20 and 24.
                SectionTitle(Words.of(R.string.home_cuts))
                Note(
                    Words.of(R.string.home_cuts_note),
                )
        }
        2 -> {
                SectionTitle(stringOf(R.string.home_scripture_title))
        }
        3 -> {
                SectionTitle(stringOf(R.string.home_chapters_title))
        }
        4 -> {
                SectionTitle(stringOf(R.string.home_show_notes))
        }
        5 -> {
        }
        6 -> {
        }
        7 -> {
                Icon(
                    imageVector = SlidersIcon,
                    contentDescription = stringOf(R.string.home_show_settings),
                )
        }
        8 -> {
                Magnifier()
        }
        9 -> {
                Note(
                    stringOf(R.string.settings_plan_not_allowed),
                )
        }
        10 -> {
                // Padded by Space.Margin horizontally and 8 dp vertically. The label is resolved
                // through Words.of inside the content lambda, so it is looked up when the button's
                // content composes.
                OutlinedButton(
                    onClick = { ->
                    },
                    modifier = Modifier.padding(
                        horizontal = Space.Margin,
                        vertical = 8.dp,
                    ),
                    content = { Text(text = Words.of(R.string.common_settings)) },
                )
        }
        11 -> {
                Note(
                    stringOf(R.string.settings_snips_note),
                )
        }
        12 -> {
                Note(
                    stringOf(R.string.settings_hidden_none),
                )
        }
        13 -> {
                // Ids 13 and 14 differ only in the Boolean passed to Triangle.
                Triangle(
                    true,
                )
        }
        14 -> {
                Triangle(
                    false,
                )
        }
        15 -> {
                // The value prefixes the result of appVersion() with a fixed app name and a space.
                // For example, a version of 2.1 shows as that name followed by " 2.1".
                ValueRow(
                    stringOf(R.string.settings_version),
                    "CompactCast ${appVersion()}",
                )
        }
        16 -> {
        }
        17 -> {
                Note(
                    stringOf(R.string.settings_new_episodes_note),
                )
        }
        18 -> {
                // Limited to one line with an ellipsis, so a long hint never makes the row taller.
                Text(
                    text = stringOf(R.string.settings_add_hint),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
        }
        19 -> {
                Text(text = stringOf(R.string.settings_key_paste))
        }
        20 -> {
                // The top- and start-aligned Column stacks the title above the note, and both
                // reach the caller as a single child.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    SectionTitle(Words.of(R.string.settings_key_getting))
                    Note(
                        Words.of(R.string.settings_gemini_steps_intro),
                    )
                }
        }
        21 -> {
                // Ids 21 to 28 and the else branch each emit one note for the key setup steps.
                // Their order on screen is decided by where callers place the matching instances,
                // not here.
                Note(
                    stringOf(R.string.settings_gemini_steps_free),
                )
        }
        22 -> {
                Note(
                    stringOf(R.string.settings_key_steps_online),
                )
        }
        23 -> {
                Note(
                    stringOf(R.string.settings_gemini_step1),
                )
        }
        24 -> {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    SectionTitle(Words.of(R.string.settings_background_in_battery_settings))
                    Note(
                        Words.of(R.string.settings_background_choose_unrestricted),
                    )
                }
        }
        25 -> {
                Note(
                    stringOf(R.string.settings_gemini_step2),
                )
        }
        26 -> {
                Note(
                    stringOf(R.string.settings_gemini_no_card),
                )
        }
        27 -> {
                Note(
                    stringOf(R.string.settings_gemini_step3),
                )
        }
        28 -> {
                Note(
                    stringOf(R.string.settings_key_message_yourself),
                )
        }
        else -> {
                // Reached by id 29 and by any id not listed above, including negative ones.
                Note(
                    stringOf(R.string.settings_key_paste_step),
                )
        }
    }

    internal companion object {
        /**
         * These instances are created once, when the companion initializes. INSTANCE wraps id 0,
         * and each INSTANCEn wraps id n.
         */
        val INSTANCE = ScreensLambda2(0)

        val INSTANCE1 = ScreensLambda2(1)

        val INSTANCE2 = ScreensLambda2(2)

        val INSTANCE3 = ScreensLambda2(3)

        val INSTANCE4 = ScreensLambda2(4)

        val INSTANCE5 = ScreensLambda2(5)

        val INSTANCE6 = ScreensLambda2(6)

        val INSTANCE7 = ScreensLambda2(7)

        val INSTANCE8 = ScreensLambda2(8)

        val INSTANCE9 = ScreensLambda2(9)

        val INSTANCE10 = ScreensLambda2(10)

        val INSTANCE11 = ScreensLambda2(11)

        val INSTANCE12 = ScreensLambda2(12)

        val INSTANCE13 = ScreensLambda2(13)

        val INSTANCE14 = ScreensLambda2(14)

        val INSTANCE15 = ScreensLambda2(15)

        val INSTANCE16 = ScreensLambda2(16)

        val INSTANCE17 = ScreensLambda2(17)

        val INSTANCE18 = ScreensLambda2(18)

        val INSTANCE19 = ScreensLambda2(19)

        val INSTANCE20 = ScreensLambda2(20)

        val INSTANCE21 = ScreensLambda2(21)

        val INSTANCE22 = ScreensLambda2(22)

        val INSTANCE23 = ScreensLambda2(23)

        val INSTANCE24 = ScreensLambda2(24)

        val INSTANCE25 = ScreensLambda2(25)

        val INSTANCE26 = ScreensLambda2(26)

        val INSTANCE27 = ScreensLambda2(27)

        val INSTANCE28 = ScreensLambda2(28)

        val INSTANCE29 = ScreensLambda2(29)
    }
}
