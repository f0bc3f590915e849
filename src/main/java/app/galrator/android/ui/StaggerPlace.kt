/*
 * Places a child at an offset from the top in even columns and the same offset from the bottom in
 * odd columns, mirroring the stagger.
 */
package app.galrator.android.ui

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

private class StaggerPlace(
    private val placeable: Placeable,
    private val column: Int,
    private val offset: Int,
    private val containerHeight: Int
) : Function1<PlacementScope, Unit> {
    override fun invoke(p1: PlacementScope) {
        val p = p1
        // Example: containerHeight 300, height 150, offset 100 give y 100 in even columns and 50
        // in odd columns.
        with(p) { placeable.place(0, if (column % 2 == 0) offset else containerHeight - placeable.height - offset) }
    }
}
