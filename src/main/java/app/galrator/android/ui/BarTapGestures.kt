/*
 * Listens for taps in the given pointer-input scope and calls place once for every tap that is
 * detected.
 */
package app.galrator.android.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun barTapGestures(context: PointerInputScope, place: () -> Unit, jumpState: MutableState<Boolean>) {
    context.detectTapGestures(onTap = { place() })
}
