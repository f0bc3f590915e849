/*
 * Action over one int state: classId 0 adds one to it, and any other classId sets it back to 0.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableIntState

class CounterAction(
    private val state: MutableIntState,
    private val classId: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> state.intValue = state.intValue + 1
            else -> state.intValue = 0
        }
    }
}
