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
        onDragStart = SwipeRowGesturesLambda0(offsetX),
        onHorizontalDrag =
            SwipeRowGesturesLambda3(offsetX, this, revealPx, phase),
        onDragEnd =
            SwipeRowGesturesLambda1(offsetX, revealPx, key, phase, onDelete),
        onDragCancel =
            SwipeRowGesturesLambda2(phase),
    )
}
