/*
 * Wraps one MutableState as a no-argument callback whose classId chooses between reading the state
 * and writing it.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState

// Reads the list height state, or (second variant) sets the held flag to true.
internal class HomeListHeightAction(
    private val listHeight: MutableState<*>,
    private val classId: Int,
) : Function0<Any> {

    /**
     * Variant 0 returns the int held by the state, which must be a
     * MutableIntState; any other classId sets the value to true and returns
     * Unit.
     */
    override fun invoke(): Any = when (classId) {
        0 ->
                run {
                    (listHeight as MutableIntState).intValue
                }
        else ->
                run {
                    (listHeight as MutableState<Any?>).value = true
                }
    }
}
