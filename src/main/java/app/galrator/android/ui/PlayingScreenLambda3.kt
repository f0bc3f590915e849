package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableDoubleState
import app.galrator.android.model.Scripture
import kotlin.Pair

/**
 * Takes an Int index and stores a pair whose second element is 0. When flag is set, the pair holds
 * the index itself and goes into indexState; otherwise it holds the first field of the passage at
 * that index and goes into passageState.
 */
private class PlayingScreenLambda3(
    private val flag: Boolean,
    private val passages: List<Scripture.Passage>,
    private val indexState: MutableState<Any?>,
    private val passageState: MutableState<Any?>,
    private val doubleState: MutableDoubleState,
    private val paneState: MutableState<Any?>
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val index = p1 as Int
        val position = index
        val zero = 0
        if (flag) {
            val pair = Pair(index, zero)
            indexState.value = pair
        } else {
            // The index must be within passages here, or the lookup throws
            // IndexOutOfBoundsException.
            val passageFirst = passages[position].first
            val pair = Pair(passageFirst, zero)
            passageState.value = pair
        }
        // Whichever branch ran, the double state is reset to -1.0 and the pane moves to Art.
        doubleState.doubleValue = -1.0
        val pane = Pane.Art
        paneState.value = pane
        return Unit
    }
}
