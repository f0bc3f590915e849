/*
 * Lays out one episode row inside a Row: optional artwork, then a weighted column holding the
 * title, a single meta line and, while an episode is partly played, a thin progress bar. The flags
 * pick which parts the meta line carries, and a note replaces the generated brief.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.galrator.android.model.Episode
import app.galrator.android.model.Podcast

import com.calralin.mmd.components.text.TextMMD

@Composable
internal fun RowScope.EpisodeRow(
    episode: Episode,
    podcast: Podcast?,
    showArt: Boolean,
    showPodcast: Boolean,
    showDay: Boolean,
    note: String?,
) {
    if (showArt) {
        Artwork(episode.artworkUrl ?: podcast?.artworkUrl, Modifier.size(Space.RowArt), 6.dp, 96)
        // The gap is whatever remains of Space.RowArtText after Space.Margin and the art size, so
        // changing any of those three moves the text.
        Spacer(Modifier.width(Space.RowArtText - Space.Margin - Space.RowArt))
    }
    Column(Modifier.weight(1f)) {
        TextMMD(
            episode.title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = if (episode.played) FontWeight.Normal else FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        val line = buildList {
            // The else belongs to showPodcast, so when showPodcast is true but podcast is null,
            // neither the show name nor the date is added here.
            if (showPodcast) podcast?.let { add(shortShowName(it.title)) }
            else add(shortDate(episode.pubDate))
            // Without showPodcast the date was already added above, so this adds it only as a
            // second part; with both flags and no note the line reads show · date · brief.
            if (showDay && showPodcast) add(shortDate(episode.pubDate))
            // A non-null note wins even when blank, and a blank result is dropped rather than
            // leaving an empty segment.
            add((note ?: brief(episode)).takeIf { it.isNotBlank() })
        }.filterNotNull().joinToString(" · ").withExplicit(episode.explicit)
        TextMMD(
            line,
            modifier = Modifier.padding(top = 2.dp),
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            inlineContent = ExplicitMark,
        )
        // Thin playback progress line: grey track with the played part in black
        if (episode.isInProgress && !episode.state.isBusy) episode.duration?.takeIf { it > 0 }?.let { d ->
            val frac = (episode.position / d).toFloat().coerceIn(0f, 1f)
            // Drawn only when the duration is positive, and frac is clamped so a position past the
            // end shows a full bar.
            Box(Modifier.padding(top = 6.dp).fillMaxWidth().height(3.dp)) {
                Box(Modifier.fillMaxWidth().height(1.dp).align(Alignment.CenterStart).background(LineGrey, RectangleShape))
                // fillMaxWidth(frac) narrows the width first, so fillMaxSize then fills just that
                // width at the full 3dp height, drawing the played part thicker than the 1dp
                // track.
                Box(Modifier.fillMaxWidth(frac).fillMaxSize().background(Color.Black, RectangleShape))
            }
        }
    }
}
