/*
 * Reads the layout and scroll data of a LazyListState on demand and returns it as an untyped
 * value, so one class serves several queries. The caller must know which type each kind yields.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyListState

class ListStateLambda(
    private val state: LazyListState,
    private val kind: Int,
): kotlin.Function0<Any?> {
    // Reports one value of the list state, chosen by kind.
    public override fun invoke(): Any? {
        // Kinds other than 0 to 3 fall to the last branch, which pairs the first visible item's
        // index and its scroll offset.
        return when(kind) {
            1 -> state.layoutInfo.visibleItemsInfo.size
            // Gives the visible viewport length: a start of 0 and an end of 1200 yield 1200.
            0 -> state.layoutInfo.viewportEndOffset - state.layoutInfo.viewportStartOffset
            3 -> state.layoutInfo.afterContentPadding
            2 -> {
                // Returns null for an empty list, otherwise true when the list can scroll in
                // either direction.
                if (state.layoutInfo.totalItemsCount != 0) (state.canScrollForward || state.canScrollBackward) else null
            }
            else -> Pair(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset)
        }
    }
}
