package app.galrator.android.ui

import androidx.compose.ui.input.pointer.PointerInputScope

/** Pointer-input handler that does nothing. */
internal suspend fun hiddenRowGuard(context: PointerInputScope) {
}
