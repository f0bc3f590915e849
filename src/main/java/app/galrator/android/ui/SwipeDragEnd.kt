/*
 * Ends a horizontal drag using the last phase and offset. Phase 2 closes any open row and runs the
 * current onDelete callback. Otherwise the offset either marks this row as RowSwipe.openId or
 * closes it after a rightward drag past half the reveal.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class SwipeDragEnd(
    private val offsetX: Ref.FloatRef,
    private val revealPx: Float,
    private val key: String,
    private val phase: androidx.compose.runtime.MutableIntState,
    private val onDelete: MutableState<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        when (phase.intValue) {
            2 -> {
                RowSwipe.openId = null
                onDelete.value.invoke()
            }
            else -> when {
                offsetX.element < -revealPx -> RowSwipe.openId = key
                offsetX.element > revealPx / 2f -> {
                    if (RowSwipe.openId == key) RowSwipe.openId = null
                }
                else -> {}
            }
        }
        // Resetting the phase on every path keeps a finished drag from carrying its phase into the
        // next one.
        phase.intValue = 0
    }
}
