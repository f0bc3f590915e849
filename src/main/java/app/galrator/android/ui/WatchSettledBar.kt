/*
 * Compares the scroll position with an optional bar position and publishes whether the bar has
 * been reached, but only when settled is true.
 */
package app.galrator.android.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.flow.map

/** Whether the bar of each paged list, by its bar key, has been reached; shared by every list. */
internal val barSeen = HashMap<Int, Boolean>()

/**
 * Once [settled], keeps [barSeen] and [hasBar] for [barKey] up to date as [scroll] and [place]
 * change.
 */
internal suspend fun watchSettledBar(settled: Boolean, scroll: ScrollState, place: State<Float?>, barKey: Int, hasBar: MutableState<Boolean>) {
    if (settled) {
        // For a place of 300, a scroll of 250 gives false and a scroll of 320 gives true; a null
        // place yields null, which the map turns into false. Collecting suspends until the
        // coroutine is cancelled.
        snapshotFlow { place.value?.let { scroll.value >= it } }
            .map { it == true }
            .collect(BarSeenCollector(barKey, hasBar))
    }
}
