package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.galrator.android.play.PlayerHub
import kotlin.Pair

/**
 * Draws a horizontal progress bar in three passes. First it fills a rounded bar out to the
 * captured fraction of the width, then it draws a patterned cut for each skip in ui.skips that
 * overlaps the visible range, and finally it draws a black outline.
 */
internal class ProgressBarDraw(
    private val fraction: Float,
    private val ui: PlayerHub.Ui,
    private val sheetRange: MutableState<Any?>
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val scope = p1 as DrawScope
        val height = scope.size.height
        val two = 2f
        val half = height / two
        // A corner radius of half the height gives the bar fully rounded ends.
        val corner = CornerRadius(half, half)
        val black = Color.Black
        scope.drawRoundRect(
            color = black,
            size = Size(
                scope.size.width * fraction,
                scope.size.height
            ),
            cornerRadius = corner
        )
        // sheetRange holds a Pair of range start and range length, in the same units as each
        // skip's start and end.
        val value = sheetRange.value as Pair<*, *>
        val rangeStart = (value.first as Number).toDouble()
        val rangeLength = (value.second as Number).toDouble()
        val minCutWidth = with(scope) { 9.dp.toPx() }
        val strokeWidth = 1.5f
        val edgeWidth = with(scope) { strokeWidth.dp.toPx() }
        for (skip in ui.skips) {
            // Skip bounds become fractions of the range. With start 100, length 200 and a skip
            // from 150 to 160, the fractions are 0.25 and 0.3.
            val startFraction = ((skip.start - rangeStart) / rangeLength).toFloat()
            val endFraction = ((skip.end - rangeStart) / rangeLength).toFloat()
            // Skips lying wholly before or after the range are not drawn; skips that only partly
            // overlap it are clamped to the range 0 to 1.
            if (!(endFraction <= 0.0f) && !(startFraction >= 1.0f)) {
                val clampedStart = startFraction.coerceIn(0.0f, 1.0f)
                var left = scope.size.width * clampedStart
                val clampedEnd = endFraction.coerceIn(0.0f, 1.0f)
                var right = scope.size.width * clampedEnd
                // Widen cuts that are too narrow to see around their center
                if (right - left < minCutWidth) {
                    // Continuing the example on a 400 px bar, left 100 and right 120 give a width
                    // of 20. If 9 dp is 27 px, the cut is widened to run from 96.5 to 123.5.
                    val center = (left + right) / two
                    val halfWidth = minCutWidth / two
                    right = halfWidth + center
                    left = center - halfWidth
                }
                val cutPattern = cutPattern(skip.kind)
                val offset = Offset(left, 0.0f)
                val size = Size(right - left, scope.size.height)
                scope.drawCut(cutPattern, offset, size)
                val leftEdgeColor = Color.White
                // White edge strips sit just outside each side of the cut and extend 2 px above
                // and below the bar.
                val leftEdgeOffset = Offset(left - edgeWidth, -2.0f)
                val leftEdgeSize = Size(edgeWidth, scope.size.height + 4.0f)
                scope.drawRect(color = leftEdgeColor, topLeft = leftEdgeOffset, size = leftEdgeSize)
                val rightEdgeColor = Color.White
                val rightEdgeOffset = Offset(right, -2.0f)
                val rightEdgeSize = Size(edgeWidth, scope.size.height + 4.0f)
                scope.drawRect(color = rightEdgeColor, topLeft = rightEdgeOffset, size = rightEdgeSize)
            }
        }
        val outlineColor = Color.Black
        val outlineWidth = with(scope) { strokeWidth.dp.toPx() }
        scope.drawRoundRect(
            color = outlineColor,
            cornerRadius = corner,
            style = Stroke(width = outlineWidth)
        )
        return Unit
    }
}
