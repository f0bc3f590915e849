/*
 * Calls swipeRowTouchedInner once for each gesture, so onTouched fires at the start of every new
 * touch sequence.
 */
package app.galrator.android.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.swipeRowTouched(onTouched: MutableState<(() -> Unit)?>) {
    awaitEachGesture { swipeRowTouchedInner(onTouched) }
}
