/*
 * The snip editor (Screen.SnipEdit): the transcript lines around the moment Snip was pressed, with
 * a range of them picked (the AI's suggestion for a new snip, the stored range for an old one)
 * that taps grow or shrink; the picked part can be played, and Save keeps its words as the snip.
 * The player is paused while the editor is open and put back where it was when it closes.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.lib
import app.galrator.android.model.Analysis
import app.galrator.android.model.Line
import app.galrator.android.model.Snip
import app.galrator.android.player
import app.galrator.android.settings
import app.galrator.android.snips
import app.kompakt.podcasts.R
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.buttons.OutlinedButtonMMD

/**
 * The transcript near a snip: [lines] to choose from, the index of the line that was playing,
 * and the range picked at first.
 */
class SnipNearby(val lines: List<Line>, val playing: Int, val range: IntRange)

/**
 * The lines of [analysis]'s transcript from two minutes before [at] to one minute after (around
 * [old]'s range when it is given), the line playing at [at], and the first pick: [old]'s lines,
 * or the last 30 seconds up to the playing line. Null when there is no transcript.
 */
internal fun around(at: Double, old: Snip?, analysis: Analysis?): SnipNearby? {
    val transcript = analysis?.transcript.orEmpty()
    val from = (old?.start ?: at) - 120.0
    val to = (old?.end ?: at) + 60.0
    val lines = transcript.filter { it.end >= from && it.start <= to }
    if (lines.isEmpty()) return null
    val playing = lines.indexOfLast { it.start <= at }.coerceAtLeast(0)
    val range = if (old != null) {
        val first = lines.indexOfFirst { it.end > old.start }.coerceAtLeast(0)
        first..lines.indexOfLast { it.start < old.end }.coerceAtLeast(first)
    } else {
        lines.indexOfFirst { it.end > at - 30.0 }.coerceIn(0, playing)..playing
    }
    return SnipNearby(lines, playing, range)
}

/** Draws the snip editor for the moment [at] of episode [episodeId], or for snip [snipId]. */
@Composable
fun SnipEditScreen(nav: Nav, episodeId: String, at: Double, snipId: String?) {
    val old = remember(snipId) { snipId?.let { id -> snips.all.value.firstOrNull { it.id == id } } }
    val episode = remember(episodeId) { lib.episode(episodeId) }
    val nearby by produceState<Any?>(null, episodeId, at) { loadNearby(lib, episodeId, at, old) }
    val values by settings.values.collectAsState()
    val hub = player
    // What the player did before the editor opened, to put it back on leaving.
    val loaded = remember { hub.ui.value.episodeId == episodeId }
    val resumeAt = remember { hub.player.currentPosition / 1000.0 }
    val wasPlaying = remember { hub.player.isPlaying }
    LaunchedEffect(Unit) { pauseIfWasPlaying(wasPlaying, hub) }
    DisposableEffect(Unit, effect = RestorePlayerOnDispose(loaded, hub, resumeAt, wasPlaying))
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(episode?.title.orEmpty(), nav)
        val near = nearby as SnipNearby?
        if (near == null || episode == null) return@Column
        val range = remember(near) { mutableStateOf(near.range) }
        val touched = remember(near) { mutableStateOf(false) }
        val asking = remember(near) { mutableStateOf(old == null) }
        val previewing = remember { mutableStateOf(false) }
        LaunchedEffect(near) {
            pickSnipRange(old, near.lines, near.playing, lib.podcast(episode.podcastId), episode, touched, range, asking)
        }
        LaunchedEffect(previewing.value) { previewRange(near.lines, hub, previewing, range) }
        if (asking.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = Color.Black)
        val list = rememberLazyListState((near.range.first - 2).coerceAtLeast(0))
        LazyColumn(Modifier.weight(1f), list) {
            SnipLineRows(near.lines, range, touched, near.playing, values.cleanListening, values)(this)
        }
        val picked = range.value
        Row(
            Modifier.fillMaxWidth().padding(Space.Margin),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The picked part can be heard only when this episode is the one in the player.
            if (loaded && !picked.isEmpty()) {
                val label = Words.of(if (previewing.value) R.string.common_pause else R.string.snips_edit_play_chosen)
                OutlinedButtonMMD(
                    TogglePreviewPlayback(hub, near.lines[picked.first].start, previewing),
                    Modifier.semantics { contentDescription = label },
                ) { PlayPauseIcon(previewing.value) }
            }
            ButtonMMD(
                SaveSnipAction(
                    episodeId,
                    if (picked.isEmpty()) at else near.lines[picked.first].start,
                    if (picked.isEmpty()) at else near.lines[picked.last].end,
                    near.lines, old, nav, range,
                ),
                Modifier.weight(1f),
                enabled = !picked.isEmpty(),
                content = { SnipsScreenLambda1.SAVE_LABEL(this) },
            )
        }
    }
}
