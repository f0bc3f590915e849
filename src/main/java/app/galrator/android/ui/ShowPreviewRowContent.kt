/*
 * Renders one episode row in a show preview from a feed item and its explicit flag, reading the
 * current library through dataState. The row first derives an episode id from the show's feed URL
 * and the item's guid or audio URL. It then looks that id up in the library's episodes to tell a
 * library episode from a new one. Tapping the row calls openEpisode. The trailing slot shows
 * RowAction for a library episode, or a RoundButton picked by newMode that calls openShow;
 * rowLabel supplies button text with or without Android resources.
 */
package app.galrator.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.feeds.ParsedItem
import app.galrator.android.feeds.SearchResult
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.LibraryData
import app.kompakt.podcasts.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Deferred

/** One episode row of a show preview; the trailing button follows [newMode]. */
internal class ShowPreviewRowContent(
    private val nav: Nav,
    private val show: SearchResult,
    private val read: Deferred<Result<ParsedFeed>>,
    private val dataState: MutableState<LibraryData>,
    private val newMode: String,
) : @Composable (Pair<ParsedItem, Boolean>) -> Unit {
    @Composable
    override fun invoke(row: Pair<ParsedItem, Boolean>) {
        // Each row arrives as a pair of the parsed item and whether it is marked explicit.
        val (item, explicit) = row
        val data = dataState.value
        // Keyed on the item and the library podcasts, so the id is recomputed once the show's
        // podcast appears in the library. Null means the item has no audio URL; such a row is not
        // clickable and gets no trailing button.
        val episodeId = remember(item, data.podcasts) {
            val lib: Library = GalratorApp.lib
            val feedUrl = show.feedUrl
            val audioUrl = item.audioUrl ?: return@remember null
            // Prefer the library podcast's id, so the id matches an
            // episode already in the library.
            val podcastId = lib.podcast(feedUrl)?.id ?: feedUrl
            val guid = item.guid
            // A blank or missing guid falls back to the audio URL, so items without a guid are
            // told apart by their audio.
            val episodeKey = guid.takeIf { it.isNotBlank() } ?: audioUrl
            Episode.makeId(podcastId, episodeKey)
        }
        // Non-null only when the library already holds an episode with this id; it decides both
        // what a tap opens and what the trailing slot shows.
        val match = episodeId?.let(data.episodes::get)

        // The click lambda is remembered on everything it captures, so a new lambda is made only
        // when one of them changes.
        val open = remember(match, nav, show, read, item) {
            {
                openEpisode(
                    match = match,
                    nav = nav,
                    show = show,
                    read = read,
                    item = item,
                )
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Space.Row)
                .clickable(enabled = episodeId != null, onClick = open)
                .padding(
                    horizontal = Space.Margin,
                    vertical = Space.RowPad,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Normal,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Entries are nullable so any part can be missing; nulls are dropped before the
                // parts are joined with a middle dot.
                val meta = buildList<String?> {
                    item.pubDate?.let { ms ->
                        // Dates within about 300 days are short, older
                        // ones are shown in full with the year.
                        add(
                            if (System.currentTimeMillis() - ms < 300 * 24 * 3_600_000L) {
                                shortDate(ms)
                            } else {
                                // The skeleton and the fallback pattern both go to datePattern,
                                // and the result is formatted in the default locale.
                                SimpleDateFormat(
                                    datePattern("yMMMd", "MMM d, yyyy"),
                                    Locale.getDefault(),
                                ).format(Date(ms))
                            },
                        )
                    }
                    // A library episode's own brief, the item's duration
                    // otherwise.
                    add(
                        match?.let(::brief)?.takeIf(String::isNotBlank)
                            ?: item.duration?.takeIf { it > 0.0 }?.let { seconds ->
                                val minutes = Math.round(seconds / 60).toInt()
                                // Only reached for a duration above zero, rounded to whole
                                // minutes. 5400 s is 90 minutes, shown through the
                                // hours-and-minutes plural as 1 and 30, with the leftover 30 as
                                // the count. 89 s rounds to 1 minute, and 29 s rounds to 0, which
                                // still uses the minutes form.
                                if (minutes >= 60) {
                                    Words.many(
                                        R.plurals.work_hours_minutes,
                                        minutes % 60,
                                        Words.number(minutes / 60),
                                        Words.number(minutes % 60),
                                    )
                                } else {
                                    Words.many(R.plurals.work_minutes, minutes, Words.number(minutes))
                                }
                            },
                    )
                }
                // The explicit flag goes to withExplicit, and ExplicitMark is passed as this
                // text's inline content.
                Text(
                    text = meta.filterNotNull().joinToString(" · ")
                        .withExplicit(explicit),
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    inlineContent = ExplicitMark,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            Spacer(Modifier.width(10.dp))
            when {
                // Episode already in the library: its usual row action.
                match != null -> RowAction(match, nav)
                // Playable item not in the library: a button for the mode.
                episodeId != null -> {
                    val open = remember(show, read, item, nav) {
                        { openShow(show, read, item, nav) }
                    }
                    // Any mode other than chapters, transcript or asIs, including an unknown
                    // string, gets the edit label with a check icon. The named modes get an add
                    // icon.
                    when (newMode) {
                        "chapters" -> RoundButton(
                            label = rowLabel(R.string.home_row_add_chapters),
                            onClick = open,
                            leading = { Icon(Icons.Filled.Add, null, Modifier.size(14.dp)) },
                        )
                        "transcript", "asIs" -> RoundButton(
                            label = rowLabel(R.string.home_row_get),
                            onClick = open,
                            leading = { Icon(Icons.Filled.Add, null, Modifier.size(14.dp)) },
                        )
                        else -> RoundButton(
                            label = rowLabel(R.string.home_row_edit),
                            onClick = open,
                            leading = {
                                Icon(
                                    imageVector = Icons.Filled.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                )
                            },
                        )
                    }
                }
                else -> {}
            }
        }
        // A divider follows every row, including rows with no trailing button.
        RowDivider()
    }
}

/** A UI string; without resources it comes from the built-in English table. */
private fun rowLabel(id: Int): String {
    // Without resources, the id maps to a name and the name to an English string. An id missing
    // from either table falls back to an empty pattern.
    val resources = Words.resources
    return if (resources == null) {
        val text = Words.English.names[id]?.let { Words.English.strings[it] }
        Words.English.format(arrayOf(), text ?: "")
    } else {
        resources.getString(id)
    }
}
