/*
 * Shows one scripture passage as pages of text fitted to this box's constraints, shades the verse
 * at the play position, and puts page arrows, a page counter and a row of playback controls below.
 * layoutOf builds one annotated string of centred headings, superscript verse numbers and verse
 * texts, records each verse's character range, then measures the string and cuts its lines into
 * pages by height. The layout is remembered per passage and size. The page shown is the caller's
 * held page if there is one, or else the page book.pageAt picks for the follow position. back and
 * forward keep no state here and report the new passage and page through onHold. The shading takes
 * the index of a verse in verses and uses it to look up book.words, so the two lists must line up
 * by index.
 */
package app.galrator.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.galrator.android.GalratorApp
import app.galrator.android.Words
import app.galrator.android.model.Scripture
import app.galrator.android.model.Line
import app.galrator.android.model.ScriptureRef
import app.galrator.android.model.Settings
import app.galrator.android.play.PlayerHub
import app.kompakt.podcasts.R

/**
 * The pages of a scripture passage, each fitted to the space left for it, with the verse being
 * played shaded and the playback controls below.
 */
@Composable
internal fun BoxWithConstraintsScope.ScriptureReaderPane(
    passage: Scripture.Passage,
    ui: PlayerHub.Ui,
    verses: List<ScriptureRef>,
    heldPage: Int?,
    index: Int,
    passages: List<Scripture.Passage>,
    refs: List<ScriptureRef>,
    lines: List<Line>,
    onHold: (Int, Int) -> Unit,
    canFollow: Boolean,
    onFollow: () -> Unit,
    hub: PlayerHub,
    settings: MutableState<Settings.Values>,
) {
    val values by settings
    val density = LocalDensity.current
    // These pixel margins are reserved around the text: inset is taken off the width twice, once
    // per side, and lead is taken off the height once.
    val inset = with(density) { 36.dp.roundToPx() }
    val lead = with(density) { 81.dp.roundToPx() }

    // This can reach zero or below on very narrow constraints, so the measure call clamps the
    // width to at least 1.
    val width = constraints.maxWidth - 2 * inset
    val height = constraints.maxHeight - lead
    val style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 1.5.em)
    val measurer = rememberTextMeasurer()

    // Lays out the passage at [at] in pages of the given width and height.
    fun layoutOf(at: Int): Page.Book {
        val shown = passages[at]
        // This needs shown.first + shown.count to stay within refs, or subList throws.
        val passageVerses = refs.subList(shown.first, shown.first + shown.count)
        val words = ArrayList<IntRange>()
        val builder = AnnotatedString.Builder()
        var heading: String? = null
        var open = false
        for (ref in passageVerses) {
            // When the trimmed reference does not match, the whole reference becomes the title and
            // the number stays empty, so that verse gets no superscript.
            val match = Page.refPattern.find(ref.reference.trim())
            val title = match?.let { "${it.groupValues[1]} ${it.groupValues[2]}" } ?: ref.reference
            val number = match?.groupValues?.get(3) ?: ""
            // A verse under a new heading gets the centred heading and starts a new paragraph.
            if (title != heading) {
                // The open start-aligned paragraph is closed first so that the centred heading
                // paragraph is not placed inside it.
                if (open) {
                    builder.pop()
                    open = false
                }
                builder.withStyle(ParagraphStyle(textAlign = TextAlign.Center)) {
                    withStyle(SpanStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold)) { append(title) }
                }
                heading = title
            }
            if (!open) {
                builder.pushStyle(ParagraphStyle(textAlign = TextAlign.Start))
                open = true
            }
            if (number.isNotEmpty()) {
                builder.withStyle(
                    SpanStyle(fontSize = 11.sp, fontWeight = FontWeight.Bold, baselineShift = BaselineShift.Superscript),
                ) {
                    append(number)
                }
                // A non-breaking space keeps the verse number on the same line as the first word
                // of the verse.
                builder.append("\u00a0")
            }
            // The range starts after the number and ends before the trailing space, so the shade
            // covers only the verse text. For example, a builder length of 40 and a 25-character
            // verse give the range 40 until 65.
            val start = builder.length
            builder.append(ref.text.trim())
            words.add(start until builder.length)
            builder.append(" ")
        }
        if (open) {
            builder.pop()
        }
        val text = builder.toAnnotatedString()
        // Layout is measured once for the whole passage, and pages are then cut from its lines.
        val layout = measurer.measure(text, style, constraints = Constraints(maxWidth = maxOf(1, width)))
        // Each page takes as many lines as fit in the height.
        val pages = ArrayList<Pair<Int, Int>>()
        var first = 0
        while (first < layout.lineCount) {
            var last = first
            while (last + 1 < layout.lineCount && layout.getLineBottom(last + 1) - layout.getLineTop(first) <= height) {
                last++
            }
            // Pages are stored as character offsets, from the start of the first line to the end
            // of the last.
            pages.add(layout.getLineStart(first) to layout.getLineEnd(last))
            first = last + 1
        }
        // Text with no lines still yields one page that spans the whole string.
        return Page.Book(text, words, if (pages.isEmpty()) listOf(0 to text.length) else pages, passageVerses, lines)
    }

    val book =
        remember(passage, width, height, style) {
            layoutOf(index)
        }
    // Verse starts and the book's turns are merged, de-duplicated and sorted before followPosition
    // receives them.
    val turns = remember(book) { verses.map { it.start }.plus(book.turns).distinct().sorted() }
    val position = ui.followPosition(turns)
    // The verse under the play position, and the page showing it.
    val here = verses.indexOfLast { it.start <= position }
    // The clamp keeps a held page valid after a relayout leaves fewer pages. For example, held
    // page 5 with 3 pages shows page 2.
    val page = (heldPage ?: book.pageAt(position)).coerceIn(0, book.pages.lastIndex)
    val hasBack = page > 0 || index > 0
    val hasForward = page < book.pages.lastIndex || index < passages.lastIndex

    // Turns to the previous page, or to the last page of the previous passage.
    fun back() {
        if (page > 0) onHold(index, page - 1)
        else if (index > 0) {
            // The previous passage is laid out on the spot, at the current width and height, only
            // to learn its last page index.
            onHold(index - 1, layoutOf(index - 1).pages.lastIndex)
        }
    }

    // Turns to the next page, or to the first page of the next passage.
    fun forward() {
        if (page < book.pages.lastIndex) onHold(index, page + 1)
        else if (index < passages.lastIndex) {
            onHold(index + 1, 0)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        Row(Modifier.weight(1f).fillMaxWidth(), verticalAlignment = Alignment.Top) {
            SideSpot(hasBack, ::back, {})
            Box(Modifier.weight(1f).fillMaxHeight().padding(top = 12.dp), contentAlignment = Alignment.TopStart) {
                // from and until are character offsets into the whole passage text.
                val (from, until) = book.pages[page]
                // The verse being played is shaded unless a held page is shown while playback has
                // left the passage.
                val airing =
                    heldPage == null ||
                        run {
                            // The passage bounds are widened by one on each side before the player
                            // position, divided by 1000, is tested against them.
                            val begins = passage.start - 1
                            val ends = passage.end + 1
                            val played = GalratorApp.player.player.currentPosition / 1000.0
                            played in begins..ends
                        }
                // An index of -1 makes getOrNull return null, so nothing is shaded.
                val turn = book.words.getOrNull(if (airing) here else -1)
                Text(
                    text =
                        buildAnnotatedString {
                            // The shade is added to the whole text and the result is then cut to
                            // this page, so turn's offsets stay in whole-text terms.
                            append(book.text)

                            // Shade the verse under the play position.
                            if (turn != null && !turn.isEmpty()) {
                                // The end is turn.last + 1 because addStyle takes an exclusive
                                // end.
                                addStyle(SpanStyle(background = Color(0xFFD6D6D6)), turn.first, turn.last + 1)
                            }
                        }.subSequence(from, until as Int),
                    modifier = Modifier.fillMaxWidth(),
                    style = style,
                )
            }
            SideSpot(hasForward, ::forward, {})
        }
        Text(
            if (book.pages.size > 1) {
                Words.of(R.string.player_page_of, Words.number(page + 1), Words.number(book.pages.size))
            } else {
                ""
            },
            Modifier.fillMaxWidth().height(24.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
        )
        Hairline()
        Row(
            Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ScripturePill(
                heldPage != null,
                canFollow,
                {
                    // This holds the page of the latest verse starting at or before ui.position,
                    // or the page for ui.position itself when no verse has started.
                    val verse = verses.lastOrNull { it.start <= ui.position }
                    onHold(index, book.pageAt(verse?.start ?: ui.position))
                },
                onFollow,
            )
            Box(Modifier.weight(1f))
            Box(
                Modifier
                    .clickable(onClick = { hub.skipBy(-values.skipBack) })
                    .padding(8.dp),
            ) {
                SkipIcon(32.dp, values.skipBack, false)
            }
            Box(Modifier.clickable(onClick = { hub.toggle() }).padding(8.dp)) {
                PlayPauseIcon(ui.playing, 36.dp)
            }
        }
    }
}
