/*
 * Renders a preview of one search result, with a button that adds the show. The search result
 * supplies the cover, title, author and explicit flag, and the feed's details fill in what is
 * missing. The status line depends on two things: whether the feed read has finished, given by
 * loaded, and whether details exist. The button sets the shared adding flag, which disables it,
 * then launches addShow in the given scope with the show, the pending read and nav.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.feeds.SearchResult
import app.kompakt.podcasts.R
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.text.TextMMD
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/**
 * One show, ready to add: its cover and name, its author, how many episodes its feed has,
 * and one full-width button that adds it. The button is dimmed while the show is being added.
 */
@Composable
fun ShowPreviewCard(
    scope: CoroutineScope,
    show: SearchResult,
    read: Deferred<Result<ParsedFeed>>,
    nav: Nav,
    /** The feed's details, or null while it is still loading or when it could not be read. */
    details: ShowDetails?,
    /** The outcome of reading the feed; null while it is still loading. */
    loaded: State<Result<ShowDetails>?>,
    adding: MutableState<Boolean>,
) = Column(
    modifier = Modifier
        .padding(start = Space.Margin, end = Space.Margin, top = 16.dp, bottom = 12.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
) {
    // Top alignment keeps the cover and the text column level at their top edges even when the
    // title wraps to three lines.
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        // The search's cover if it had one, else the feed's.
        Artwork(
            artworkUrl = show.artworkUrl ?: details?.artworkUrl,
            modifier = Modifier.size(96.dp),
            sizePx = 256,
        )
        // The 12dp start padding separates the text from the 96dp cover.
        Column(
            modifier = Modifier.padding(start = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            TextMMD(
                text = show.title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = MaterialTheme.typography.titleLarge,
            )
            // A blank author emits no text at all, so no empty line takes up the 4dp spacing.
            if (show.author.isNotBlank()) TextMMD(
                text = show.author,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.labelMedium,
            )
            // How big this show is, or that its feed is still loading or could not be read,
            // marked when the show or its feed is explicit.
            TextMMD(
                text = withExplicit(
                    when {
                        // This check comes first because details is also null while loading, and
                        // without it a feed still being read would show as failed.
                        loaded.value == null -> Words.of(R.string.home_loading)
                        // Once loaded has a value, null details means the read failed. For
                        // example, loaded holding Result.failure with details null gives the
                        // failed text.
                        details == null -> Words.of(R.string.home_feed_load_failed)
                        else -> Words.many(R.plurals.home_episodes, details.count, Words.number(details.count))
                    },
                    show.explicit || details?.explicit == true,
                ),
                inlineContent = ExplicitMark,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
    // The click lambda is remembered against scope, show, read and nav, so it is rebuilt only when
    // one of them changes.
    ButtonMMD(
        onClick = remember(scope, show, read, nav) {
            {
                // The flag is set before the launch so that the next recomposition disables the
                // button, and a second tap cannot start another add while this one runs.
                adding.value = true
                scope.launch { followAndShow(show, read, nav, adding) }
            }
        },
        enabled = !adding.value,
        modifier = Modifier.fillMaxWidth(),
    ) { TextMMD(text = Words.of(R.string.home_add_show)) }
}
