/*
 * Places a measured child at the top-left corner of its layout.
 */
package app.galrator.android.ui

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

private class FeedGridPlaceLambda(private val placeable: Placeable, private val classId: Int) : Function1<PlacementScope, Unit> {
    override fun invoke(p1: PlacementScope) {
        // Both branches make the same placement, so classId does not change the result.
        when (this.classId) {
        in 0..1 ->  {val p = p1
                with(p) { placeable.place(0, 0) }
            }
            else -> {
            val p = p1
                with(p) { placeable.place(0, 0) }
            }
        }
    }
}
