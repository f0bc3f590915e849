/*
 * Waits for non-null list heights, read through a snapshot flow, and hands each one to a
 * ScrollToCurrentCollector built from the list, the current index and the opened holder.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * While following, passes each known list height on to [ScrollToCurrentCollector].
 */
internal suspend fun transcriptFollowScroll(
    following: MutableState<Boolean>,
    listHeight: State<Int?>,
    list: LazyListState,
    current: Int,
    opened: MutableState<Boolean>,
) {
    // Following is read only once, here, so later changes to it do not end the collection.
    if (!following.value) return
    snapshotFlow { listHeight.value }.filterNotNull().collect(
        ScrollToCurrentCollector(list, current, opened),
    )
}
