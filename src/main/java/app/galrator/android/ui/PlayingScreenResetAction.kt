/*
 * Clears the peek and rail selections and sets dismissX to -1.0. Both classId branches make the
 * same three writes, so the id only tells call sites apart.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

internal class PlayingScreenResetAction(
    private val peek: MutableState<Int?>,
    private val rail: MutableState<Int?>,
    private val dismissX: MutableDoubleState,
    private val classId: Int,
) : () -> kotlin.Unit {
    override fun invoke(): kotlin.Unit {
        val peek = peek
        val rail = rail
        val dismissX = dismissX
        return run {
            when (classId) {
                0 -> run {
                    // All three values are reset together in one callback, so none of them stays
                    // set after the others are cleared.
                    peek.value = null; rail.value = null; dismissX.doubleValue = -1.0
                }

                else -> run {
                    peek.value = null; rail.value = null; dismissX.doubleValue = -1.0
                }
            }
        }
    }
}
