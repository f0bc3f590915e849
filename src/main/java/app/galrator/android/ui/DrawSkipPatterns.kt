/*
 * Draws each skip as a patterned block across the width of a draw scope, mapping times linearly
 * from the window that starts at from and runs for span. Each block is clipped to the window,
 * widened to at least 9 dp when narrower, filled with the pattern for its kind and outlined in
 * black.
 */
package app.galrator.android.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import app.galrator.android.play.Skip

import kotlin.math.max
import kotlin.math.min

internal class DrawSkipPatterns(
    private val skips: ArrayList<Skip>,
    private val from: Double,
    private val span: Double,
    private val to: Double
) : Function1<DrawScope, Unit> {
    override fun invoke(p1: DrawScope) {
        val bar = with(p1) { 9.dp.toPx() }
        for (skip in skips) {
            // Example: from 10, span 20, width 200 px and a skip of 15 to 20 give left 50 and
            // right 100; a skip that starts before from is clamped to 0.
            var left = ((max(skip.start, from) - from) / span * p1.size.width).toFloat()
            var right = ((min(skip.end, to) - from) / span * p1.size.width).toFloat()
            // Widen cuts too narrow to see to the minimum bar width, centred on the cut
            if (right - left < bar) {
                val mid = (left + right) / 2
                // The bar is clamped to 0 on the left and to the width on the right, so a cut near
                // the right edge can end up narrower than bar.
                left = max(0f, mid - bar / 2)
                right = min(p1.size.width, left + bar)
            }
            p1.drawCut(cutPattern(skip.kind), Offset(left, 0f), Size(right - left, p1.size.height))
            p1.drawRect(Color.Black, Offset(left, 0f), Size(right - left, p1.size.height),
                style = Stroke(with(p1) { 0.8.dp.toPx() }))
        }
    }
}
