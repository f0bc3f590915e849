/*
 * Turns a press on a composable into horizontal scrub positions from 0 to 1 through onMove, then
 * tells onEnd whether the finger lifted. Events are consumed only once the drag is horizontal.
 */
package app.galrator.android.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

/**
 * Drag-to-scrub gesture. We stay passive until the user moves horizontally past the touch slop
 * (scrub) or lifts without dragging (tap-to-set); if vertical movement wins first, we abandon the
 * gesture without consuming it and report `onEnd(false)`.
 */
suspend fun PointerInputScope.scrub(onMove: (Float) -> Unit, onEnd: (Boolean) -> Unit) {
    val slop = viewConfiguration.touchSlop
    awaitEachGesture {
        // Also starts when another handler already consumed the down.
        val down = awaitFirstDown(requireUnconsumed = false)
        var axis = 0 // 0 = undecided, 1 = horizontal (scrub)
        var up = false
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            // If the first pointer leaves the event, the loop exits with up false, so onEnd(false)
            // follows.
            val change = event.changes.find { it.id == down.id } ?: break
            if (!change.pressed) {
                up = true
                break
            }
            val dx = change.position.x - down.position.x
            val dy = change.position.y - down.position.y
            // This runs before the horizontal test, so a move past slop on both axes with the
            // larger dy abandons the gesture.
            if (axis == 0 && abs(dy) > slop && abs(dy) > abs(dx)) break
            if (axis == 0 && abs(dx) > slop) axis = 1
            if (axis == 1) {
                change.consume()
                // x is relative to the element: x 100 on width 400 gives 0.25, and x -20 clamps to
                // 0.
                onMove((change.position.x / size.width).coerceIn(0f, 1f))
            }
        }
        if (up && axis == 1) {
            onEnd(true)
        } else if (up) {
            onMove((down.position.x / size.width).coerceIn(0f, 1f))
            onEnd(true)
        } else {
            onEnd(false)
        }
    }
}
