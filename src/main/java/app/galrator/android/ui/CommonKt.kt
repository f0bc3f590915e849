/*
 * Lays out a row of tabs and keeps track of which page of them is shown. A shared MutableIntState
 * holds the page index: tabsPageSync sets it from the selected tab, and pageSwipes moves it by one
 * per swipe, within 0..last. TabsMeasurePolicy sizes each tab to its intrinsic width plus a shared
 * gap. Tabs draws the row: the names of the shown page, the selected one in bold.
 */
package app.galrator.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.calralin.mmd.components.text.TextMMD
import kotlin.math.min

/** The widest gap between two tabs. */
val TAB_GAP = 28.dp

/**
 * The tab row: [names] three to a page, the page following [selected] and turned by swipes; a tap
 * on a name calls [onSelect] with its index.
 */
@Composable
fun Tabs(names: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    val last = (names.size - 1).coerceAtLeast(0) / 3
    val page = remember { mutableIntStateOf(0) }
    LaunchedEffect(selected) { tabsPageSync(selected, page) }
    val shown = names.indices.drop(page.intValue.coerceIn(0, last) * 3).take(3)
    Layout(
        content = {
            for (i in shown) {
                val on = i == selected
                TextMMD(
                    names[i],
                    Modifier.semantics { this.selected = on }.clickable(role = Role.Tab) { onSelect(i) }
                        .padding(vertical = 12.dp),
                    fontWeight = if (on) FontWeight.Bold else null,
                    textDecoration = if (on) TextDecoration.Underline else null,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        },
        modifier = Modifier.fillMaxWidth().height(48.dp).pointerInput(last) { pageSwipes(last, page) },
        measurePolicy = remember(last) { TabsMeasurePolicy(last) },
    )
}

// Keeps the shown page in step with the selected tab, three tabs to a page.
private suspend fun tabsPageSync(selected: Int, page: MutableIntState) {
    // A negative selection counts as tab 0, so selected 7 gives page 2.
    page.intValue = selected.coerceAtLeast(0) / 3
}

private class TabsMeasurePolicy(private val last: Int) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val height = constraints.maxHeight
        val widths = measurables.map { it.maxIntrinsicWidth(height) }
        val edge = Space.Margin.roundToPx()
        // When last is 0 or less, the margin comes off both sides; otherwise it comes off only the
        // leading side.
        val budget = constraints.maxWidth - edge - if (last > 0) 0 else edge
        // Leftover width is split across the spaces between tabs, capped at TAB_GAP and never
        // under 8dp; e.g. 400 budget minus widths summing 340 over 4 tabs gives 20 each.
        val gap = when {
            widths.size < 2 -> TAB_GAP.roundToPx()
            else -> (budget - widths.sum()).let { left ->
                min(TAB_GAP.roundToPx(), left / (widths.size - 1)).coerceAtLeast(8.dp.roundToPx())
            }
        }
        val placeables = measurables.mapIndexed { index, m ->
            val widthPx = widths[index] + gap
            m.measure(Constraints.fixed(widthPx, height))
        }
        return layout(constraints.maxWidth, height) {
            var x = edge
            // Each placeable is gap wider than its tab, so shifting it left by gap/2 centres the
            // tab in its slot.
            placeables.indices.forEach { idx ->
                placeables[idx].place(x - gap / 2, 0)
                x += widths[idx] + gap
            }
        }
    }
}

// Swiping more than 32dp left or right moves one page forward or back.
private suspend fun PointerInputScope.pageSwipes(last: Int, pageState: MutableIntState) {
    var total = 0f
    detectHorizontalDragGestures(
        onDragStart = { total = 0f },
        onDragEnd = {
            when {
                // A negative total means a leftward drag, which advances the page.
                total < -32.dp.toPx() -> pageState.intValue = if (pageState.intValue + 1 <= last) pageState.intValue + 1 else last
                total > 32.dp.toPx() -> pageState.intValue = if (pageState.intValue - 1 >= 0) pageState.intValue - 1 else 0
            }
        },
        onHorizontalDrag = { c, p -> c.consume(); total += p }
    )
}
