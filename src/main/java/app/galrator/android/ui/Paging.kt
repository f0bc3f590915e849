/*
 * Lists that turn by pages, as an e-ink screen wants: PagedLazyColumn is a lazy column with a
 * gutter holding "previous page" and "next page" buttons that jump a whole viewport at once (no
 * animation). PagedScope collects the rows of a PagedColumn (keys, rows that keep with the next),
 * and PagedColumn shows them through PagedLazyColumn. choices adds a titled group of choice rows.
 */
package app.galrator.android.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** The rows of a paged column, in order, each with a key unique in the column. */
class PagedScope {
    /** One row: its [key], whether it [keepsWithNext] (a heading) and its [content]. */
    class Row(val key: Any, val keepsWithNext: Boolean, val content: @Composable () -> Unit)

    val rows = ArrayList<Row>()

    /** Adds one row; a null [key] becomes its position. */
    fun item(key: Any? = null, keepsWithNext: Boolean = false, content: @Composable () -> Unit) {
        rows.add(Row(key ?: "position:${rows.size}", keepsWithNext, content))
    }

    /** Adds one row per element of [list], keyed by [key] (else by position). */
    fun <T> items(list: List<T>, key: ((T) -> Any)? = null, itemContent: @Composable (T) -> Unit) {
        for (element in list) item(key?.invoke(element)) { itemContent(element) }
    }
}

/** A titled group of choices: [title] (kept with the first choice), then one row per option. */
fun <T> PagedScope.choices(title: String, options: List<T>, row: @Composable (T) -> Unit) {
    item(null, true) { SectionTitle(title) }
    items(options, null, row)
}

/** A paged column of the rows that [content] adds to a PagedScope. */
@Composable
fun PagedColumn(
    modifier: Modifier = Modifier,
    bottomFill: Boolean = false,
    reverseLayout: Boolean = false,
    content: PagedScope.() -> Unit,
) {
    val scope = PagedScope().apply(content)
    PagedLazyColumn(modifier, bottomFill = bottomFill, reverseLayout = reverseLayout) {
        for (row in scope.rows) item(row.key) { row.content() }
    }
}

/**
 * A lazy column that turns by pages. [list] is its state (one is remembered when null).
 * [openOffset] keeps that much room above the first row; [bottomFill] lets the last row scroll up
 * to the top; [linesCache] holds the line tops of text rows by index (the callers' cache; pages
 * turn by the viewport's height). [onListTouched] runs on every touch of the list.
 */
@Composable
fun PagedLazyColumn(
    modifier: Modifier = Modifier,
    list: LazyListState? = null,
    openOffset: Dp = 0.dp,
    linesCache: Map<Int, IntArray>? = null,
    bottomFill: Boolean = false,
    reverseLayout: Boolean = false,
    onListTouched: (() -> Unit)? = null,
    content: LazyListScope.() -> Unit,
) {
    val state = list ?: rememberLazyListState()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    BoxWithConstraints(modifier) {
        val viewport = maxHeight
        Row(Modifier.fillMaxSize()) {
            LazyColumn(
                Modifier.weight(1f).fillMaxHeight().pointerInput(onListTouched) {
                    if (onListTouched != null) awaitEachGesture {
                        awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                        onListTouched()
                    }
                },
                state = state,
                reverseLayout = reverseLayout,
            ) {
                if (openOffset > 0.dp) item(key = "paged:top") { Spacer(Modifier.height(openOffset)) }
                content()
                if (bottomFill) item(key = "paged:fill") { Spacer(Modifier.height((viewport - openOffset).coerceAtLeast(0.dp))) }
            }
            // The gutter: one page back, one page on.
            Column(
                Modifier.width(40.dp).fillMaxHeight().padding(end = Space.GutterEnd),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val page = with(density) { viewport.toPx() }
                PageButton(true, { state.canScrollBackward }) { scope.launch { state.scrollBy(-page) } }
                PageButton(false, { state.canScrollForward }) { scope.launch { state.scrollBy(page) } }
            }
        }
    }
}

/** A page-turn button: a triangle up for [previous], down otherwise; greyed out when not [enabled]. */
@Composable
private fun PageButton(previous: Boolean, enabled: () -> Boolean, onClick: () -> Unit) {
    val can = enabled()
    val description = remember(previous) { PageDescriptionSemantics(previous) { enabled() } }
    IconButton(onClick = onClick, enabled = can, modifier = Modifier.semantics { description(this) }) {
        Box(contentAlignment = Alignment.Center) {
            if (can) Triangle(previous) else Box(Modifier.width(10.dp).height(10.dp))
        }
    }
}
