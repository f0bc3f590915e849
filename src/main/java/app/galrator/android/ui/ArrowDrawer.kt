/*
 * Paints a paging arrow as a triangle filling the whole draw area, choosing a solid fill or a
 * clipped vertical hatch from the lambda's current value.
 */
package app.galrator.android.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath

/**
 * Draws one of the two paging arrows: a triangle with its apex up when [pointsUp], else down.
 * It is filled when [shown] reads `true`, hatched with thin vertical lines when it reads `false`,
 * and not drawn at all when it reads `null`. [shown] is a lambda so it is re-read on every draw.
 */
internal class ArrowDrawer(
    private val pointsUp: Boolean,
    private val shown: () -> Boolean?,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // A null result returns before any path is built, so nothing is drawn.
        val isShown = shown() ?: return
        val path = Path().apply {
            if (pointsUp) {
                // The apex sits at mid-width on the top edge and the base runs along the bottom;
                // for a 20x10 area the points are (10,0), (20,10) and (0,10).
                moveTo(scope.size.width / 2f, 0f)
                lineTo(scope.size.width, scope.size.height)
                lineTo(0f, scope.size.height)
            } else {
                // This mirrors the upward case, with the base along the top edge and the apex at
                // mid-width on the bottom.
                moveTo(0f, 0f)
                lineTo(scope.size.width, 0f)
                lineTo(scope.size.width / 2f, scope.size.height)
            }
            close()
        }
        if (isShown) {
            scope.drawPath(path, Color.Black)
        } else {
            // Clip to the triangle so the vertical hatch lines stay inside its outline.
            scope.clipPath(path) {
                var x = 0f
                while (x < size.width) {
                    drawLine(
                        Color.Black.copy(alpha = 0.45f),
                        Offset(x, 0f),
                        Offset(x, size.height),
                        strokeWidth = 1f,
                    )
                    // Lines fall every 2.5 px from the left edge; a width of 10 gives lines at 0,
                    // 2.5, 5 and 7.5, because 10 fails the less-than test.
                    x += 2.5f
                }
            }
        }
    }
}
