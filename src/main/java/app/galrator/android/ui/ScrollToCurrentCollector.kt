/*
 * Collects emissions and ignores their values, recentring the row at index current each time. A
 * visible row is scrolled by the difference between its offset and the centred target. A hidden
 * row is jumped to with scrollToItem. openedDelegate marks that the first pass has happened: only
 * that pass tolerates errors under an eighth of the viewport.
 */
package app.galrator.android.ui

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

import kotlin.math.abs
import kotlin.math.max

/**
 * Scrolls the playing row to the middle of the viewport. When the row is not visible, the
 * size of the row before it stands in for its size.
 */
internal class ScrollToCurrentCollector(
    private val list: LazyListState,
    private val current: Int,
    private val openedDelegate: MutableState<Boolean>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val info = list.layoutInfo
        val span = info.viewportEndOffset - info.viewportStartOffset
        val visible = info.visibleItemsInfo
        val visibleRow = visible.firstOrNull { it.index == current }
        // When neither the row nor its predecessor is visible, the size is 0 and the row's top is
        // centred.
        val rowSize = visibleRow?.size ?: visible.firstOrNull { it.index == current - 1 }?.size ?: 0
        // For example, an 800 px viewport and a 200 px row give a top of 300.
        val top = max(0, (span - rowSize) / 2)
        val row = visibleRow
        if (row != null) {
            val error = row.offset - (info.viewportStartOffset + top)
            // On the first pass a small offset is left where it is.
            val glide = !openedDelegate.value && abs(error) < span / 8
            // This is set before the early return, so every later emission corrects any nonzero
            // error.
            openedDelegate.value = true
            if (error == 0 || glide) return
            list.scrollBy(error.toFloat())
        } else {
            // The negative offset places the item's top the centring gap past the viewport start.
            list.scrollToItem(current, -(info.viewportStartOffset + top))
        }
    }
}
