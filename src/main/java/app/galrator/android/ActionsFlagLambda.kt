/*
 * Holds two small callbacks keyed by kind, with two captured flags. Kind 0 sets an episode's
 * reviewed value, and every other kind draws a round status icon into a draw scope. When drawing,
 * first chooses between a filled disc and an outlined ring, and second adds a play triangle.
 * Without second, a disc gets a check mark and a ring stays empty.
 */
package app.galrator.android

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.galrator.android.model.Episode

/**
 * Small one-argument lambdas capturing two flags: [kind] selects the body.
 */
class ActionsFlagLambda(val kind: Int, val first: Boolean, val second: Boolean) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val episode = arg as Episode
                // When first is true, reviewed is cleared to null; otherwise it takes the value of
                // second.
                episode.copy(reviewed = if (first) null else second)
            }
            else -> {
                val scope = arg as DrawScope
                val minDimension = scope.size.minDimension
                val two = 2f
                // The stroke width is 2 dp, converted to pixels with the scope's density.
                val strokeWidth = with(scope) { two.dp.toPx() }
                val filled = first
                // Filled disc, or a ring drawn inside the bounds.
                if (filled) {
                    scope.drawCircle(Color.Black, radius = minDimension / two)
                } else {
                    // The radius shrinks by half the stroke so the ring's outer edge meets the
                    // bounds. At 48 px with a 4 px stroke, the radius is 22 and the stroke spans
                    // 20 to 24 from the centre.
                    scope.drawCircle(
                        Color.Black,
                        radius = minDimension / two - strokeWidth / two,
                        style = Stroke(width = strokeWidth)
                    )
                }
                // The mark contrasts with the fill: white on a disc, black on a ring.
                val markColor = if (filled) Color.White else Color.Black
                if (second) {
                    // Play triangle.
                    val path = Path()
                    // Points scale with minDimension. At 100 px the triangle spans x from 38 to 75
                    // and y from 28 to 72.
                    val left = 0.38f * minDimension
                    path.moveTo(left, 0.28f * minDimension)
                    path.lineTo(0.75f * minDimension, 0.5f * minDimension)
                    path.lineTo(left, minDimension * 0.72f)
                    path.close()
                    scope.drawPath(path, markColor)
                } else if (filled) {
                    // Check mark.
                    val path = Path()
                    // The check mark is an open path stroked with round caps, so close is not
                    // called.
                    path.moveTo(0.28f * minDimension, 0.52f * minDimension)
                    path.lineTo(0.44f * minDimension, 0.68f * minDimension)
                    path.lineTo(0.73f * minDimension, minDimension * 0.36f)
                    scope.drawPath(path, markColor, style = Stroke(width = strokeWidth, cap = StrokeCap.Round))
                }
                Unit
            }
        }
    }
}
