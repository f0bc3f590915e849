/*
 * Sizes everything from the shorter side of the draw area, so the symbol stays square inside any
 * bounds. For example, with side 100 the stroke is 10 wide and each rectangle is 56 by 30. The
 * centres sit 17 either side of the middle, giving an overlap of 22. The corner radius equals half
 * the height, which makes the short ends fully round.
 */
package app.galrator.android

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate

/** Two outlined rounded rectangles side by side, turned 45 degrees about the
 *  centre: a chain link, drawn in [color]. */
fun DrawScope.drawLinkSymbol(color: Color) {
    val side = size.minDimension
    val stroke = Stroke(width = side * 0.1f, cap = StrokeCap.Round)
    val width = side * 0.56f
    val height = side * 0.3f
    // Negative degrees turn the pair counterclockwise about the centre of the draw area.
    rotate(-45f, center) {
        for (dx in listOf(-side * 0.17f, side * 0.17f)) {
            val x = center.x + dx
            val halfHeight = height / 2
            drawRoundRect(
                color,
                Offset(x - width / 2, center.y - halfHeight),
                Size(width, height),
                CornerRadius(halfHeight, halfHeight),
                style = stroke
            )
        }
    }
}
