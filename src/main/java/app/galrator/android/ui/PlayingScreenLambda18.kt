package app.galrator.android.ui

import androidx.compose.runtime.MutableState

/**
 * Resets two states when invoked. Ids 0 and every id above 1 call closeSheet with both states,
 * while id 1 clears the first state to an empty string and sets the second to false.
 */
private class PlayingScreenLambda18(
    private val classId: Int,
    private val state: MutableState<Any?>,
    private val otherState: MutableState<Any?>
) : () -> Any? {

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                closeSheet(state, otherState)
                return Unit
            }

            1 -> {
                state.value = ""
                otherState.value = false
                return Unit
            }

            else -> {
                closeSheet(state, otherState)
                return Unit
            }
        }
    }
}
