/*
 * The player screen's panes and their small drawings: the chapter list (rows in
 * ChapterListItemLambda) with its include checks and cut strips, the transcript pane (blocks of
 * lines and cuts, rows in BlockRow, list in TranscriptPaneBoxContent), the scripture read-along
 * (passages of the analysis's references, pages in ScriptureReaderPane) and the transport's skip
 * and next-chapter icons.
 */
package app.galrator.android.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.galrator.android.Actions
import app.galrator.android.play.refreshSkips
import kotlinx.coroutines.launch
import app.galrator.android.GalratorApp
import app.galrator.android.Words
import app.galrator.android.model.Analysis
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Line
import app.galrator.android.model.Scripture
import app.galrator.android.model.ScriptureRef
import app.galrator.android.model.Settings
import app.galrator.android.play.PlayerHub
import app.galrator.android.play.Skip
import app.kompakt.podcasts.R

/** The chapter list: one ChapterListItemLambda row per chapter of [list]; [clock] is the head's second. */
@Composable
fun ChapterList(ui: PlayerHub.Ui, episode: Episode, analysis: Analysis?, list: List<Chapter>, clock: MutableDoubleState, modifier: Modifier) {
    val passages = remember(analysis) { passagesOf(analysis?.scripture.orEmpty()) }
    val row = ChapterListItemLambda(list, ui, analysis, episode, clock, GalratorApp.player, passages)
    PagedLazyColumn(modifier) {
        items(list.size, key = { PlayingScreenFunctions(1)(it, list[it]) }) { row(this, it) }
    }
}

/** The include check of a chapter row: ticked when [checked]; bold when [current]; [size] 0 takes 20 dp. */
@Composable
fun ChapterCheck(checked: Boolean, current: Boolean, size: Dp) {
    val side = if (size > 0.dp) size else 20.dp
    Canvas(Modifier.size(side)) {
        val stroke = (if (current) 2.5.dp else 1.5.dp).toPx()
        drawRect(Color.Black, style = Stroke(stroke))
        if (checked) {
            val w = this.size.width
            drawLine(Color.Black, Offset(w * 0.2f, w * 0.5f), Offset(w * 0.42f, w * 0.72f), stroke)
            drawLine(Color.Black, Offset(w * 0.42f, w * 0.72f), Offset(w * 0.8f, w * 0.28f), stroke)
        }
    }
}

/** A thin strip marking the [skips] that fall between [start] and [end] seconds. */
@Composable
fun CutStrip(start: Double, end: Double, skips: List<Skip>, modifier: Modifier) {
    val inside = ArrayList(skips.filter { it.end > start && it.start < end })
    Canvas(modifier.fillMaxWidth().height(6.dp)) {
        DrawSkipPatterns(inside, start, (end - start).coerceAtLeast(1.0), end).invoke(this)
    }
}

/** The pattern a cut of [kind] is drawn in: ads striped, self-promotion zigzag, the rest dotted. */
fun cutPattern(kind: String?): CutPattern = when (kind) {
    "ad", "sponsor" -> CutPattern.Stripes
    "promo", "selfPromo", "housekeeping" -> CutPattern.Zigzag
    else -> CutPattern.Dots
}

/** Fills the rectangle at [offset] of [size] with [pattern] in black on white. */
fun DrawScope.drawCut(pattern: CutPattern, offset: Offset, size: Size) {
    drawRect(Color.White, offset, size)
    clipRect(offset.x, offset.y, offset.x + size.width, offset.y + size.height) {
        val step = 4.dp.toPx()
        when (pattern) {
            CutPattern.Stripes -> {
                var x = offset.x - size.height
                while (x < offset.x + size.width) {
                    drawLine(Color.Black, Offset(x, offset.y + size.height), Offset(x + size.height, offset.y), 1.dp.toPx())
                    x += step
                }
            }
            CutPattern.Zigzag -> {
                var x = offset.x
                var up = true
                while (x < offset.x + size.width) {
                    val y0 = if (up) offset.y + size.height else offset.y
                    val y1 = if (up) offset.y else offset.y + size.height
                    drawLine(Color.Black, Offset(x, y0), Offset(x + step, y1), 1.dp.toPx())
                    x += step
                    up = !up
                }
            }
            CutPattern.Dots -> drawLine(
                Color.Black, Offset(offset.x, offset.y + size.height / 2), Offset(offset.x + size.width, offset.y + size.height / 2),
                size.height, pathEffect = PathEffect.dashPathEffect(floatArrayOf(1.5.dp.toPx(), 2.dp.toPx())),
            )
        }
    }
}

/** A skip button's face: a round arrow back (or ahead when [forward]) around [amount] seconds, [size] across. */
@Composable
fun SkipIcon(size: Dp, amount: Int, forward: Boolean) {
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val r = this.size.minDimension / 2 - 2.dp.toPx()
            drawArc(Color.Black, if (forward) -60f else -120f, if (forward) 300f else -300f, false,
                Offset(this.size.width / 2 - r, this.size.height / 2 - r), Size(r * 2, r * 2), style = Stroke(2.dp.toPx()))
        }
        Text("$amount", fontSize = (size.value * 0.32f).sp, fontWeight = FontWeight.Bold, color = Color.Black)
    }
}

/** The next-chapter mark, [size] across. */
@Composable
fun NextChapterIcon(size: Dp) {
    Icon(Icons.Filled.SkipNext, null, Modifier.size(if (size > 0.dp) size else 24.dp), tint = Color.Black)
}

/** A stretch of the transcript: lines of one speaker, or the lines of a cut the edit skips. */
sealed class Block {
    abstract val start: Double
    abstract val lines: List<Line>

    /** Lines said by [speaker] (null when the speakers are not known). */
    class Said(override val start: Double, val speaker: Int?, override val lines: List<Line>) : Block()

    /** The lines inside [skip], which playback jumps over. */
    class Cut(val skip: Skip, override val lines: List<Line>) : Block() {
        override val start: Double get() = skip.start
    }
}

/** The transcript of [analysis] cut into blocks: one per cut in [skips], else one per speaker's turn (one per line without turns). */
fun blocksOf(analysis: Analysis, skips: List<Skip>): List<Block> {
    val out = ArrayList<Block>()
    for (line in analysis.transcript) {
        val mid = (line.start + line.end) / 2
        val skip = skips.firstOrNull { mid >= it.start && mid < it.end }
        val last = out.lastOrNull()
        if (skip != null) {
            if (last is Block.Cut && last.skip.id == skip.id) out[out.lastIndex] = Block.Cut(skip, last.lines + line)
            else out += Block.Cut(skip, listOf(line))
            continue
        }
        val speaker = analysis.turns.lastOrNull { it.start <= line.start + 0.01 }?.speaker
        if (speaker != null && last is Block.Said && last.speaker == speaker) out[out.lastIndex] = Block.Said(last.start, speaker, last.lines + line)
        else out += Block.Said(line.start, speaker, listOf(line))
    }
    return out
}

/**
 * The transcript pane: a header with the follow switch, then the blocks in a paged list that keeps
 * the block being played in the middle while following; a touch on the list reads freely.
 */
@Composable
fun TranscriptPane(ui: PlayerHub.Ui, episode: Episode, analysis: Analysis, modifier: Modifier, onBack: () -> Unit, onSelect: (Int) -> Unit) {
    val blocks = remember(analysis, ui.skips) { blocksOf(analysis, ui.skips) }
    val keys = remember(blocks) { blocks.mapIndexed { i, b -> "block:${b.start}:$i" } }
    val starts = remember(blocks) { blocks.map { it.start } }
    val at = ui.followPosition(starts)
    val current = blocks.indexOfLast { it.start <= at + 0.01 }.coerceAtLeast(0)
    val list = rememberLazyListState()
    val following = remember { mutableStateOf(true) }
    val opened = remember { mutableStateOf(false) }
    val lines = remember { HashMap<Int, IntArray>() }
    val height: State<Int?> = remember(list) { derivedStateOf { list.layoutInfo.viewportSize.height.takeIf { it > 0 } } }
    // The list offsets the open spacer row, so the block's row is one further down.
    LaunchedEffect(following.value, current, blocks) { transcriptFollowScroll(following, height, list, current + 1, opened) }
    val values = GalratorApp.settings.values.collectAsState().value
    Column(modifier) {
        PaneHeader(Words.of(R.string.player_transcript), onBack) {
            val label = Words.of(if (following.value) R.string.player_read_freely else R.string.player_resume_follow)
            Text(label, Modifier.clickable(role = Role.Button) { following.value = !following.value }.padding(8.dp), style = MaterialTheme.typography.labelLarge)
        }
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            TranscriptPaneBoxContent(list, following, lines, blocks, keys, current, episode, app.galrator.android.Actions.isClean(episode), values.muteGodsName, onSelect)(this)
        }
    }
}

/**
 * One transcript block: a speaker's lines (a tap plays from there; the speaker's name opens its
 * naming through [onRename]) or a cut (shown in its pattern, with play and keep). [current] is the
 * block being played; [clean] hides swears; [cacheLines] gets the rows' line tops.
 */
@Composable
fun BlockRow(
    block: Block,
    index: Int,
    current: Int,
    episode: Episode,
    clean: Boolean,
    godsName: Boolean,
    cacheLines: (IntArray) -> Unit,
    onRename: (Int) -> Unit,
    onTouched: () -> Unit,
) {
    val hub = GalratorApp.player
    val text = block.lines.joinToString(" ") { if (clean) app.galrator.android.model.Profanity.censor(it.text, godsName) else it.text }
    val now = index == current
    when (block) {
        is Block.Said -> Column(
            Modifier.fillMaxWidth().semantics { selected = now }
                .clickable(role = Role.Button, onClick = BlockSeekAction(onTouched, hub, block, 0))
                .padding(horizontal = Space.Margin, vertical = 8.dp),
        ) {
            if (block.speaker != null) {
                val name = GalratorApp.lib.analysis(episode.id)?.speakers?.firstOrNull { it.id == block.speaker }?.name?.takeIf { it.isNotBlank() }
                Box(Modifier.clickable(role = Role.Button) { onRename(block.speaker) }) {
                    if (name != null) Text(name, fontWeight = FontWeight.Bold) else SpeakerNumberText(block.speaker + 1)
                }
            }
            Text(
                text, fontWeight = if (now) FontWeight.Bold else FontWeight.Normal,
                onTextLayout = { layout -> cacheLines(IntArray(layout.lineCount) { layout.getLineTop(it).toInt() }) },
            )
        }
        is Block.Cut -> Column(
            Modifier.fillMaxWidth().semantics { selected = now }.padding(horizontal = Space.Margin, vertical = 8.dp)
                .drawBehind { drawCut(cutPattern(block.skip.kind), Offset.Zero, Size(4.dp.toPx(), size.height)) }
                .padding(start = 12.dp),
        ) {
            Text(block.skip.shownLabel, fontWeight = FontWeight.Bold)
            Text(text, color = Color.Gray)
            Row {
                Text("Play", Modifier.clickable(role = Role.Button, onClick = BlockSeekAction(onTouched, hub, block, 1)).padding(8.dp))
                Text("Keep", Modifier.clickable(role = Role.Button) { keepCut(episode, block) }.padding(8.dp))
            }
        }
    }
}

/**
 * Keeps [block]'s cut in the episode (the edit stops skipping it) and offers Undo on the banner,
 * which puts the segment's earlier choice back (as ActionsLambda26's keepSegment and restoreCut,
 * which wait out of the build with that class's other kinds).
 */
internal fun keepCut(episode: Episode, block: Block.Cut) {
    val id = block.skip.id
    val before = GalratorApp.lib.analysis(episode.id)?.segments?.firstOrNull { it.id == id }
    if (before == null) {
        Feedback.show(Words.of(R.string.app_cut_cant_remove))
        return
    }
    Actions.setCut(episode.id, id, false)
    Feedback.show(Words.of(R.string.app_wont_cut, block.skip.inSentence), 8L, Words.of(R.string.common_undo), {
        val analysis = GalratorApp.lib.analysis(episode.id)
        if (analysis != null) {
            val fixed = analysis.copy(segments = analysis.segments.map { if (it.id == id) it.copy(userChoice = before.userChoice) else it })
            GalratorApp.lib.saveAnalysis(fixed)
            Actions.retally(episode.id, fixed)
            GalratorApp.player.scope.launch { GalratorApp.player.refreshSkips(episode.id) }
            Feedback.show(Words.of(R.string.app_cut_again))
        }
    })
}

/** The analysis's scripture references grouped into passages: neighbours of one book and chapter, read without a long pause. */
fun passagesOf(refs: List<ScriptureRef>): List<Scripture.Passage> {
    val out = ArrayList<Scripture.Passage>()
    var first = 0
    fun chapterOf(ref: ScriptureRef) = Page.refPattern.find(ref.reference.trim())?.let { "${it.groupValues[1]} ${it.groupValues[2]}" } ?: ref.reference
    for (i in refs.indices) {
        val next = refs.getOrNull(i + 1)
        if (next == null || chapterOf(next) != chapterOf(refs[i]) || next.start - refs[i].end > 30.0) {
            val part = refs.subList(first, i + 1)
            out += Scripture.Passage(part.first().start, part.last().end, chapterOf(part.first()), part.first().translation, first, part.size)
            first = i + 1
        }
    }
    return out
}

/**
 * The scripture read-along: the passage being read (or the one held) in pages that follow
 * playback; a held page stays until "follow playback".
 */
@Composable
fun ScripturePane(ui: PlayerHub.Ui, passages: List<Scripture.Passage>, analysis: Analysis?, settings: State<Settings.Values>, hub: PlayerHub) {
    if (passages.isEmpty() || analysis == null) return
    val held = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val playing = passages.indexOfLast { it.start <= ui.position + 0.5 }.coerceAtLeast(0)
    val index = held.value?.first ?: playing
    val values = remember { mutableStateOf(settings.value) }
    values.value = settings.value
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val passage = passages[index]
        ScriptureReaderPane(
            passage, ui, analysis.scripture.subList(passage.first, passage.first + passage.count), held.value?.second, index, passages,
            analysis.scripture, analysis.transcript, PlayingScreenPairSetter(held, 0), held.value != null, { held.value = null }, hub, values,
        )
    }
}

/** The list of passages under a chapter or the art: a tap on one opens it ([onOpen] gets its index). */
@Composable
fun ScriptureList(list: List<Scripture.Passage>, ui: PlayerHub.Ui, modifier: Modifier, onOpen: (Any?) -> Unit, onPeek: (Any?) -> Unit, onCollapse: () -> Unit) {
    Column(modifier) {
        list.forEachIndexed { i, passage ->
            val now = ui.position >= passage.start && ui.position < passage.end
            Text(
                passage.reference,
                Modifier.fillMaxWidth().semantics { selected = now }
                    .combinedClickable(onLongClick = { onPeek(i) }, onClick = { onOpen(i) }).padding(horizontal = Space.Margin, vertical = 10.dp),
                fontWeight = if (now) FontWeight.Bold else FontWeight.Normal,
            )
        }
        Text(Words.of(R.string.common_done), Modifier.clickable(onClick = onCollapse).padding(Space.Margin))
    }
}

/** The hold/follow pill under the scripture: holds the page shown, or (when [held]) goes back to following when [canFollow]. */
@Composable
fun ScripturePill(held: Boolean, canFollow: Boolean, onHold: () -> Unit, onFollow: () -> Unit, modifier: Modifier = Modifier) {
    val label = Words.of(if (held) R.string.player_resume_follow else R.string.player_following_playback)
    Text(
        label,
        modifier.background(Color.White).clickable(enabled = !held || canFollow, role = Role.Button) { if (held) onFollow() else onHold() }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        style = MaterialTheme.typography.labelLarge,
    )
}

/** A side margin of a paged text that turns the page when [enabled]: [onClick] on a tap, [onSecondary] on a long press. */
@Composable
fun SideSpot(enabled: Boolean, onClick: () -> Unit, onSecondary: () -> Unit) {
    Box(
        Modifier.width(36.dp).fillMaxHeight().combinedClickable(enabled = enabled, role = Role.Button, onLongClick = onSecondary, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {}
}
