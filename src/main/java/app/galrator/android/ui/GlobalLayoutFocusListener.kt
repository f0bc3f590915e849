/*
 * On every global layout pass, reads the root window insets and records in the shared flag whether
 * the keyboard is showing, so that the first layout after the keyboard goes away clears focus
 * exactly once.
 */
package app.galrator.android.ui

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.ui.focus.FocusManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.jvm.internal.Ref

// Clears focus once the soft keyboard has been shown and is hidden again.
internal class GlobalLayoutFocusListener(
        private val view: View,
        private val imeOpened: Ref.BooleanRef,
        private val owner: FocusManager
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val h = ViewCompat.getRootWindowInsets(view)
        if (h?.isVisible(WindowInsetsCompat.Type.ime()) == true) {
            imeOpened.element = true
        } else if (imeOpened.element) {
            // The flag is reset before clearing, so later hidden layouts do nothing until the
            // keyboard shows again; null insets count as hidden.
            imeOpened.element = false
            owner.clearFocus()
        }
    }
}
