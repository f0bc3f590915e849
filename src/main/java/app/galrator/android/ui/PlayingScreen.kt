/*
 * The player screen (Screen.Playing): the loaded episode's pane (art with the chapter bar, the
 * chapter list, the transcript or the scripture read-along), the scrub bar with its cuts, the
 * clock, the "skipped" line and sleep caption, the transport (skip back, play/pause, skip ahead,
 * next chapter) and the bottom bar that opens the audio, sleep and more sheets; the content notice
 * comes up as a sheet of its own. The pieces it joins live beside it (PlayingScreenLambda*,
 * ChapterListItemLambda, TranscriptPane*, ScriptureReaderPane, ...); the panes are in
 * PlayingPanes.kt and the sheets in PlayingSheets.kt.
 */
package app.galrator.android.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Subject
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.galrator.android.Actions
import app.galrator.android.ActionsLambda6
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Settings
import app.galrator.android.model.TimeFormat
import app.galrator.android.play.NoticeGate
import app.galrator.android.play.PlayerHub
import app.kompakt.podcasts.R
import kotlin.math.floor

/** Where the scrub bar's finger is, in seconds, while scrubbing; null otherwise. Rows that follow the head read it first. */
val scrubAt = mutableStateOf<Double?>(null)

/** The pane the player screen opens on next (set before leaving it for a screen that comes back, e.g. speaker naming). */
var reopenPane: Pane? = null

/** The player screen for the loaded episode; with nothing loaded it says the episode is gone. */
@Composable
fun PlayingScreen(nav: Nav) {
    val hub = GalratorApp.player
    val ui by hub.ui.collectAsState()
    val data by GalratorApp.lib.state.collectAsState()
    val settings = GalratorApp.settings.values.collectAsState()
    val episode = ui.episodeId?.let { data.episodes[it] }
    if (episode == null) {
        GonePage(nav, "Player")
        return
    }
    val podcast = data.podcasts.firstOrNull { it.id == episode.podcastId }
    // The analysis is read again whenever the skips change: a kept cut or a chapter left out saves it first.
    val analysis = remember(episode.id, ui.skips) { GalratorApp.lib.analysis(episode.id) }
    @Suppress("UNCHECKED_CAST")
    val pane = remember { ActionsLambda6(22)() as MutableState<Any?> }
    val sheet = remember { mutableStateOf<Sheet?>(null) }
    val resumed = rememberResumed()
    // The clock: whole seconds of the position, from the player's events and a one-second ticker.
    val clock = remember { mutableDoubleStateOf(floor(ui.position)) }
    val loaded = mirrored(hub.loaded)
    DisposableEffect(hub) {
        val listener = PlaybackSecondsListener(resumed, clock, hub.player)
        hub.player.addListener(listener)
        onDispose { hub.player.removeListener(listener) }
    }
    LaunchedEffect(loaded.value.playing, resumed.value) { playbackSecondsTicker(resumed, loaded, clock, hub.player) }
    // The content notice for this episode comes up as its own sheet.
    val ticket by Actions.noticeGate.state.collectAsState()
    val notice = remember { mutableStateOf<NoticeGate.Ticket?>(null) }
    LaunchedEffect(ticket, episode.id) {
        notice.value = ticket
        noticeSheetSync(episode, notice, sheet)
    }
    val passages = remember(analysis) { passagesOf(analysis?.scripture.orEmpty()) }

    Box(Modifier.fillMaxSize().background(Color.White)) {
        Column(Modifier.fillMaxSize()) {
            PaneHeader(podcast?.title ?: "", nav::back)
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (pane.value) {
                    Pane.Chapters -> PlayingScreenListContent(ui, episode, analysis, ui.chapters, clock, Modifier.fillMaxSize(), 0)()
                    Pane.Transcript -> if (analysis != null) {
                        TranscriptPaneContent(ui, episode, analysis, Modifier.fillMaxSize(), { pane.value = Pane.Art }, { n -> speakerTapped(nav, episode.id, n) }, 0)()
                    }
                    Pane.Scripture -> ScripturePane(ui, passages, analysis, settings, hub)
                    else -> ArtPane(ui, episode.title, episode.artworkUrl ?: podcast?.artworkUrl, clock) { pane.value = Pane.Chapters }
                }
            }
            PaneSwitches(ui, analysis, passages.isNotEmpty(), pane)
            ScrubBar(ui, hub)
            ClockReadouts(ui, false, scrubAt.value ?: clock.doubleValue)
            PlaybackClocksRestart(ui, 0, 1)()
            PlaybackClocksRestart(ui, 0, 0)()
            Transport(ui, 56)
            BottomBar(ui, sheet.value != null, { it: Any? -> sheet.value = it as Sheet }, { sheet.value = null })
        }
        val close = { sheet.value = null }
        when (sheet.value) {
            Sheet.Audio -> if (podcast != null) SheetFrame(close) { AudioSheet(ui, episode, podcast) }
            Sheet.Sleep -> SleepSheet(ui, close)
            Sheet.More -> MoreSheet(episode, nav, GalratorApp.snips.all.value.count { it.episodeId == episode.id }, { closePlayer(close, hub, nav) }, close)
            Sheet.Notice -> {
                val held = notice.value
                if (held != null && analysis != null) NoticeSheet(episode, analysis, held) { skipFlagged(hub, analysis) }
            }
            null -> {}
        }
    }
}

/** Closes the player, the more sheet's last choice: the sheet closes, playback stops, the screen goes (as ActionsLambda26's closePlayer). */
private fun closePlayer(close: () -> Unit, hub: PlayerHub, nav: Nav) {
    close()
    hub.stop()
    nav.back()
}

/** A speaker's name was tapped in the transcript: name it, coming back to the transcript (ActionsLambda's kind 9). */
private fun speakerTapped(nav: Nav, episodeId: String, speaker: Int) {
    reopenPane = Pane.Transcript
    nav.open(app.galrator.android.Screen.SpeakerName(episodeId, speaker))
}

/** After the notice's skip: playback goes on past the flagged part it stood before. */
private fun skipFlagged(hub: PlayerHub, analysis: app.galrator.android.model.Analysis) {
    val at = hub.player.currentPosition / 1000.0
    analysis.sexual.firstOrNull { it.end > at }?.let { hub.seek(it.end) }
    hub.resume()
}

/** Whether the screen is resumed, as state the player's loops read. */
@Composable
fun rememberResumed(): MutableState<Boolean> {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val resumed = remember { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    LifecycleResumeEffect(Unit) {
        resumed.value = true
        onPauseOrDispose { resumed.value = false }
    }
    return resumed
}

/** The play position snapped to the last of [marks] it has reached, kept current while playing. */
@Composable
fun PlayerHub.Ui.followPosition(marks: List<Double>): Double {
    val pos = remember { mutableDoubleStateOf(position) }
    val resumed = rememberResumed()
    LaunchedEffect(this, marks, resumed.value) {
        followPositionLoop(GalratorApp.player, this@followPosition, marks, pos, resumed) { m, at -> m.lastOrNull { it <= at } ?: at }
    }
    return pos.doubleValue
}

/** The art pane: cover, title and the bar of the current chapter, which opens the chapter list. */
@Composable
private fun ArtPane(ui: PlayerHub.Ui, title: String, art: String?, clock: androidx.compose.runtime.MutableDoubleState, onChapters: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(horizontal = Space.Margin), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.weight(1f).fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
            Artwork(art, Modifier.fillMaxSize(), 8.dp, 600)
        }
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center, maxLines = 2)
        if (ui.chapters.isNotEmpty()) ChapterBarContent(ui, clock, true, { onChapters() }, true)()
    }
}

/** The current chapter's title and time left; tapping it runs [onClick] when [enabled]. */
@Composable
fun ChapterBar(ui: PlayerHub.Ui, clock: androidx.compose.runtime.DoubleState, open: Boolean, onClick: () -> Any?, enabled: Boolean) {
    val i = ui.chapterIndex ?: return
    val (_, end) = ui.chapterRange(i)
    Row(
        Modifier.fillMaxWidth().height(48.dp).clickable(enabled = enabled, role = Role.Button) { onClick() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (open) Icon(Icons.AutoMirrored.Filled.List, null, tint = Color.Black)
        Text(ui.chapters[i].title, Modifier.weight(1f).padding(horizontal = 8.dp), maxLines = 1)
        Text("\u2212" + TimeFormat.format(maxOf(0.0, end - clock.doubleValue)), style = MaterialTheme.typography.labelMedium)
    }
}

/** The buttons that switch the pane: chapters, transcript (with one) and scripture (with passages). */
@Composable
private fun PaneSwitches(ui: PlayerHub.Ui, analysis: app.galrator.android.model.Analysis?, scripture: Boolean, pane: MutableState<Any?>) {
    Row(Modifier.fillMaxWidth().height(48.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
        if (ui.chapters.isNotEmpty()) PressIcon("Chapters", { pane.value = if (pane.value == Pane.Chapters) Pane.Art else Pane.Chapters }) {
            Icon(Icons.AutoMirrored.Filled.List, null, tint = Color.Black)
        }
        if (analysis?.transcript?.isNotEmpty() == true) PressIcon(Words.of(R.string.player_transcript), { pane.value = if (pane.value == Pane.Transcript) Pane.Art else Pane.Transcript }) {
            Icon(Icons.Filled.Subject, null, tint = Color.Black)
        }
        if (scripture) PressIcon("Scripture", PlayingScreenLambda13(2, { pane.value = Pane.Art }, { pane.value = Pane.Scripture }, pane.value == Pane.Scripture)::invoke) {
            Icon(Icons.Filled.MenuBook, null, tint = Color.Black)
        }
    }
}

/**
 * The scrub bar: the played part filled, each cut drawn in its pattern (ProgressBarDraw);
 * a drag or tap moves the head (scrubAt) and lifting the finger seeks there.
 */
@Composable
private fun ScrubBar(ui: PlayerHub.Ui, hub: PlayerHub) {
    val range = remember { mutableStateOf<Any?>(0.0 to 0.0) }
    range.value = 0.0 to ui.duration.coerceAtLeast(1.0)
    val fraction = remember { mutableFloatStateOf(0f) }
    val head = scrubAt.value ?: hub.player.currentPosition / 1000.0
    val shown = if (scrubAt.value != null) fraction.floatValue else (head / ui.duration.coerceAtLeast(1.0)).toFloat().coerceIn(0f, 1f)
    Canvas(
        Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 14.dp).height(14.dp).testTag("scrub")
            .semantics { contentDescription = "Scrub" }
            .pointerInput(hub) {
                scrub({ f ->
                    fraction.floatValue = f
                    @Suppress("UNCHECKED_CAST")
                    val (start, length) = range.value as Pair<Double, Double>
                    scrubAt.value = start + length * f
                }) { up ->
                    val at = scrubAt.value
                    if (up && at != null) hub.seek(at)
                    scrubAt.value = null
                }
            },
    ) { ProgressBarDraw(shown, ui, range).invoke(this) }
}

/** The position (and, where it fits, the length) of the episode under the scrub bar; empty when [whole]. */
@Composable
fun ClockReadouts(ui: PlayerHub.Ui, whole: Boolean, at: Double) {
    val values = mirrored(GalratorApp.settings.values)
    BoxWithConstraints(Modifier.fillMaxWidth()) { ClockReadoutsContent(ui, at, whole, values) }
}

/** A place in the episode as h:mm:ss (or m:ss for an episode under an hour, by [duration]). */
fun episodePlace(at: Double, duration: Double): String {
    val s = maxOf(0, at.toInt())
    return if (duration >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}

/** "Skipped …": the last cut jumped over, while its flash lasts. */
@Composable
fun SkippedLine(ui: PlayerHub.Ui) {
    val what = ui.lastSkip
    if (ui.flash == null || what == null) return
    Text("Skipped $what", Modifier.fillMaxWidth(), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
}

/** The sleep timer's caption ("Sleep in 12 min", "Sleep at end of chapter"), ticking by the minute. */
@Composable
fun SleepCaption(ui: PlayerHub.Ui) {
    val text = remember { mutableStateOf("") }
    text.value = sleepCaptionText(ui)
    val resumed = rememberResumed()
    LaunchedEffect(ui, resumed.value) { sleepCaptionTicker(ui, resumed, text) }
    if (text.value.isNotEmpty()) Text(text.value, Modifier.fillMaxWidth(), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall)
}

/** What the sleep caption says for [ui]'s timer; empty with none set. */
fun sleepCaptionText(ui: PlayerHub.Ui): String = when {
    ui.sleepChapterEnd != null -> "Sleep at end of chapter"
    ui.sleepEndOfEpisode -> "Sleep at end of episode"
    else -> ui.sleepLeftMs()?.let { "Sleep in ${(it + 59_999) / 60_000} min" } ?: ""
}

/** Skip back, play/pause, skip ahead and next chapter, with icons of [size] dp. */
@Composable
fun Transport(ui: PlayerHub.Ui, size: Int) {
    val hub = GalratorApp.player
    val values = GalratorApp.settings.values.collectAsState()
    Row(Modifier.fillMaxWidth().height((size + 16).dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
        TransportButton(Words.of(R.string.settings_skip_back), SkipStepAction(hub, values, 0)::invoke) { SkipIcon((size * 0.6f).dp, values.value.skipBack, false) }
        TransportButton(Words.of(if (ui.playing) R.string.common_pause else R.string.common_play), PlayerButtonAction(hub, 1)::invoke) { PlayPauseIcon(ui.playing, size.dp) }
        TransportButton(Words.of(R.string.settings_skip_ahead), SkipStepAction(hub, values, 1)::invoke) { SkipIcon((size * 0.6f).dp, values.value.skipForward, true) }
        TransportButton("Next chapter", PlayerButtonAction(hub, 0)::invoke, enabled = ui.chapters.isNotEmpty()) { NextChapterIcon((size * 0.5f).dp) }
    }
}

/** One transport button described by [label]. */
@Composable
private fun TransportButton(label: String, onClick: () -> Any?, enabled: Boolean = true, content: @Composable () -> Unit) {
    Box(
        Modifier.size(56.dp).clickable(enabled = enabled, role = Role.Button) { onClick() }.semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** The bar under the transport: the audio, sleep and more sheets ([onOpen] gets the Sheet); [open] while one shows, [onClose] closes it. */
@Composable
fun BottomBar(ui: PlayerHub.Ui, open: Boolean, onOpen: (Any?) -> Unit, onClose: () -> Unit) {
    Hairline()
    Row(Modifier.fillMaxWidth().height(56.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
        val speed = "%.1f\u00d7".format(ui.speed)
        PressIcon("Audio", OpenSheetAction(0) { onOpen(it) }::invoke) {
            Row(verticalAlignment = Alignment.CenterVertically) { Canvas(Modifier.size(24.dp)) { DocLambda(22)(this) }; Text(speed) }
        }
        PressIcon("Sleep timer", OpenSheetAction(1) { onOpen(it) }::invoke) {
            Icon(Icons.Filled.Bedtime, null, tint = if (ui.sleepAt != null || ui.sleepEndOfEpisode) Color.Black else Color.Gray)
        }
        PressIcon("More", OpenSheetAction(2) { onOpen(it) }::invoke) { MoreIcon() }
    }
}
