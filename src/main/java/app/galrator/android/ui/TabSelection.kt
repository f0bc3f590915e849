/*
 * Keeps the home tab selection valid when the tab list changes.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableIntState

/** Falls back to the first tab in [order] when [tab] is no longer among them. */
internal fun selectHomeTab(order: List<Int>, tab: Int, homeTab: MutableIntState) {
    // For example, order [3, 5] with tab 7 gives 3, and order must not be empty.
    if (tab !in order) homeTab.intValue = order.first()
}
