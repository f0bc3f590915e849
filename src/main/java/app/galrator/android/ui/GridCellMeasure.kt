/*
 * Measure policy for one grid cell: it measures the body with its minimum height lifted and
 * compares the result to a track derived from the provider. The body then either keeps its own
 * size or is padded to the track with a column-dependent offset.
 */
package app.galrator.android.ui

import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

/** Lays a show's body out in a track half the provided height tall. A body at least that tall keeps
 *  its own height; a shorter one sits two thirds of the spare room down in even columns and one
 *  third down in odd columns. */
private class GridCellMeasure(
    private val heightProvider: () -> Int,
    private val column: Int
) : Function3<MeasureScope, Measurable, Constraints, MeasureResult> {
    override fun invoke(p1: MeasureScope, p2: Measurable, p3: Constraints): MeasureResult {
        val p = p1
        val body = p2
        val cs = p3
        // minHeight is zeroed so the body reports its natural height instead of being stretched,
        // which the comparison below depends on.
        val placeable: Placeable = body.measure(cs.copy(minHeight = 0))
        // The provider is called on every measure, so a changed height takes effect at the next
        // layout pass.
        val track = heightProvider() / 2
        val height = placeable.height
        val empty = emptyMap<AlignmentLine, Int>()
        return if (track <= height) p.layout(placeable.width, height, empty, {placeable.place(0, 0)})
        else {
            // Example: track 300 and height 150 give lead 100; even columns place the body at 100
            // and odd columns at 50.
            val lead = 2 * (track - height) / 3
            p.layout(placeable.width, track, empty, {placeable.place(0, if (column % 2 == 0) lead else track - height - lead)})
        }
    }
}
