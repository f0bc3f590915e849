/*
 * Connects the drag handlers to detectHorizontalDragGestures. The start, drag and end handlers all
 * share one offsetX, so the end handler decides from the total the drag handler built up.
 */
package app.galrator.android.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlin.jvm.internal.Ref

internal suspend fun PointerInputScope.swipeRowGestures(
    revealPx: Float,
    key: String,
    phase: androidx.compose.runtime.MutableIntState,
    onDelete: MutableState<() -> Unit>,
) {
    // offsetX is a plain holder rather than Compose state, so offset changes cause no
    // recomposition.
    val offsetX = Ref.FloatRef()
    detectHorizontalDragGestures(
        onDragStart = SwipeDragStart(offsetX),
        onHorizontalDrag =
            SwipeDragStep(offsetX, this, revealPx, phase),
        onDragEnd =
            SwipeDragEnd(offsetX, revealPx, key, phase, onDelete),
        onDragCancel =
            SwipeDragCancel(phase),
    )
}

/** Starts a drag from no offset. */
internal class SwipeDragStart(private val offsetX: Ref.FloatRef) : (androidx.compose.ui.geometry.Offset) -> Unit {
    override fun invoke(start: androidx.compose.ui.geometry.Offset) {
        offsetX.element = 0f
    }
}

/** A cancelled drag goes back to idle. */
internal class SwipeDragCancel(private val phase: androidx.compose.runtime.MutableIntState) : () -> Unit {
    override fun invoke() {
        phase.intValue = 0
    }
}
