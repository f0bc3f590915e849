/*
 * Notices the first down of a gesture. onTouched is read when that down arrives, so the current
 * callback runs, and a null value does nothing.
 */
package app.galrator.android.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** Calls [onTouched] on every fresh touch on the row, without consuming the touch. */
internal suspend fun AwaitPointerEventScope.swipeRowTouchedInner(onTouched: MutableState<(() -> Unit)?>) {
    // The Initial pass sees the down before descendants handle it, and requireUnconsumed = false
    // lets it fire even when the down is already consumed.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    onTouched.value?.invoke()
}
