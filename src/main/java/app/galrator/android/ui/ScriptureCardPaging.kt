/*
 * Splits a scripture reference's text into pages measured on this device, so each page fits
 * between the side margins and above the footer strip. Each page gets a playback time by sharing
 * the reference's start-to-end span out by character offset. The page shown is the held page if
 * there is one, else the last page whose time is at or before the position that ui.followPosition
 * returns. Both side spots and the footer pill report through onHold as (reference index, page),
 * so paging can move into the neighbouring entries of refs.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

import app.galrator.android.Words
import app.galrator.android.model.ScriptureRef
import app.galrator.android.play.PlayerHub.Ui
import app.kompakt.podcasts.R

/**
 * A non-null heldPage overrides the followed page, and index is this reference's place in refs.
 */
private class ScriptureCardContent(
    private val scriptureRef: ScriptureRef,
    private val ui: Ui,
    private val heldPage: Int?,
    private val index: Int,
    private val refs: List<ScriptureRef>,
    private val onHold: (Int, Int) -> Unit,
    private val canFollow: Boolean,
    private val onFollow: () -> Unit,
) {
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        val body = MaterialTheme.typography.bodyLarge.copy(textAlign = TextAlign.Center)
        val measurer = rememberTextMeasurer()
        val density = LocalDensity.current
        val pad = with(density) { 36.dp.roundToPx() }
        // Text width inside the side margins, and the height left above the footer strip.
        val pxWidth = boxScope.constraints.maxWidth - pad * 2
        // The 44 dp here must match the footer Box height below. For example, a maxHeight of 1000
        // px at density 2.0 leaves 912 px for text.
        val pxHeight = boxScope.constraints.maxHeight - with(density) { 44.dp.roundToPx() }
        val ref = scriptureRef

        // Measuring reruns only when the reference or the available pixel size changes, because
        // measurer and body are not keys.
        val pages = remember(ref, pxWidth, pxHeight) { pagesOf(measurer, body, pxWidth, pxHeight, ref) }
        // Where each page begins in the episode, pro-rated across the span by character offset.
        val charCount = ref.text.length.coerceAtLeast(1)
        val pageStarts =
            remember(pages, ref.start, ref.end) { pages.map { ref.start + (it.first.toDouble() * (ref.end - ref.start) / charCount) } }
        val position = ui.followPosition(pageStarts)
        val initial = heldPage
            ?: pageStarts.indices.lastOrNull { pageStarts[it] <= position }
            ?: 0
        // Clamping keeps a held page that is past the end of a fresh measurement inside pages.
        val page = initial.coerceIn(0, pages.lastIndex)
        // The arrows stay enabled across the reference boundary, not only within the current
        // reference.
        val hasPrev = page > 0 || index > 0
        val hasNext = page < pages.lastIndex || index < refs.lastIndex

        // Step back a page, or onto the last page of the previous reference.
        fun prev() {
            if (page > 0) {
                onHold(index, page - 1)
            } else if (index > 0) {
                // The previous reference is measured with the same style and size, so the last
                // page it lands on matches what its own card computes.
                onHold(index - 1, pagesOf(measurer, body, pxWidth, pxHeight, refs[index - 1]).lastIndex)
            }
        }

        // Step forward a page, or onto the first page of the next reference.
        fun next() {
            if (page < pages.lastIndex) {
                onHold(index, page + 1)
            } else if (index < refs.lastIndex) {
                onHold(index + 1, 0)
            }
        }

        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            Row(
                Modifier.weight(1f).fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The side spots turn the page.
                SideSpot(hasPrev, ::prev, {})
                Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                    Text(
                        pages[page].second,
                        Modifier.fillMaxWidth(),
                        style = body,
                    )
                }
                SideSpot(hasNext, ::next, {})
            }
            // Footer strip with the hold/follow pill and the page count.
            Box(Modifier.fillMaxWidth().height(44.dp), contentAlignment = Alignment.TopStart) {
                // Tapping the pill holds whatever page is showing now, including a page picked by
                // following.
                ScripturePill(heldPage != null, canFollow, { onHold(index, page) }, onFollow, Modifier.align(Alignment.Center))
                if (pages.size > 1) {
                    Text(
                        Words.of(R.string.player_page_of, Words.number(page + 1), Words.number(pages.size)),
                        Modifier.align(Alignment.CenterEnd).padding(end = 14.dp),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }

    /**
     * The reference pages in order, as (start offset, text), measured on this device.
     * Breaks fall on line bounds, within the height limit.
     */
    private fun pagesOf(measurer: TextMeasurer, body: TextStyle, pxWidth: Int, pxHeight: Int, ref: ScriptureRef): List<Pair<Int, String>> {
        // Blank text becomes a single space, so measuring and the one-page result still have a
        // line.
        val full = ref.text.ifBlank { " " }
        // A width of at least 1 keeps the Constraints valid when the margins eat the whole width.
        val measured = measurer.measure(full, body, constraints = Constraints(maxWidth = pxWidth.coerceAtLeast(1)))
        if (measured.size.height <= pxHeight) return listOf(0 to full)
        val limit = pxHeight.coerceAtLeast(1)
        val out = ArrayList<Pair<Int, String>>()
        var line = 0
        while (line < measured.multiParagraph.lineCount) {
            var last = line
            while (last + 1 < measured.multiParagraph.lineCount && measured.multiParagraph.getLineBottom(last + 1) - measured.multiParagraph.getLineTop(line) <= limit) {
                last++
            }
            val start = measured.getLineStart(line)
            // A non-visible end keeps trailing whitespace, so the next page starts right after
            // this one. Trimming affects only the shown text, not the stored start offset.
            val end = measured.getLineEnd(last, visibleEnd = false)
            out += start to full.substring(start, end).trim()
            line = last + 1
        }
        return out
    }
}
