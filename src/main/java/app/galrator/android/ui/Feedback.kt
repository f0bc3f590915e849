/*
 * Measures the snackbar slot so it is never shorter than the last known snackbar height, using
 * Space.Slot while Feedback.slot is still 0.
 */
package app.galrator.android.ui

import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints

/** Gives the snackbar slot at least its measured height, or [Space.Slot] until that is known. */
internal class FeedbackMeasure : (MeasureScope, Measurable, Constraints) -> MeasureResult {
	override fun invoke(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
		// A slot of 0 means not yet measured, so the default is converted to pixels instead.
		val slot = Feedback.slot.takeIf { it > 0 } ?: with(scope) { Space.Slot.roundToPx() }
		// Capping at maxHeight keeps the raised minHeight from exceeding the maximum, which would
		// make the constraints invalid.
		val height = slot.coerceAtMost(constraints.maxHeight)
		// Only minHeight is raised, so a taller child still measures at its own height.
		val placeable = measurable.measure(constraints.copy(minHeight = maxOf(constraints.minHeight, height)))
		return scope.layout(placeable.width, placeable.height) { placeable.place(0, 0) }
	}
}
