/*
 * Disposable effect body that adds a keyboard-tracking layout listener to the view and removes
 * that same listener on dispose, so each effect run owns exactly one listener.
 */
package app.galrator.android.ui

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusManager
import kotlin.jvm.internal.Ref

private class FocusListenerEffect(
        private val view: View,
        private val owner: FocusManager
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // A fresh flag per run means a restarted effect starts as if the keyboard had never
        // opened.
        val imeOpened = Ref.BooleanRef()
        val listener = GlobalLayoutFocusListener(view, imeOpened, owner)
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return scope.onDispose { view.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }
}
