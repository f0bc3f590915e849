/*
 * Handles each drag step by consuming the change, adding dragAmount to the shared offset and
 * deriving a phase from it. With a width of 400 px and revealPx 80, an offset of -100 gives phase
 * 1 and -250 gives phase 2, since it passes -240.
 */
package app.galrator.android.ui

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlin.jvm.internal.Ref

internal class SwipeDragStep(
    private val offsetX: Ref.FloatRef,
    private val pointerScope: PointerInputScope,
    private val revealPx: Float,
    private val phase: androidx.compose.runtime.MutableIntState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Float,
    ) {
        change.consume()
        offsetX.element += dragAmount
        val full =
            offsetX.element < -pointerScope.size.width * 0.6f
        // 0 = idle, 1 = past the reveal point, 2 = past 60% of the width
        val newPhase =
            when {
                full -> 2
                offsetX.element < -revealPx -> 1
                else -> 0
            }
        // The phase is written only when it changes.
        if (newPhase != phase.intValue) phase.intValue = newPhase
    }
}
