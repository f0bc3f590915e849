/*
 * Calls setFullPage with the captured podcast, both states and the list, then returns Unit.
 * classId only sets the final flag: true for 0 and false for every other value.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.model.Podcast

private class PlayingScreenLambda10(
    private val classId: Int,
    private val podcast: Podcast,
    private val state: MutableState<Any?>,
    private val list: List<Any?>,
    private val otherState: MutableState<Any?>
) : () -> Any? {

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                setFullPage(podcast, state, list, otherState, true)
                return Unit
            }

            else -> {
                setFullPage(podcast, state, list, otherState, false)
                return Unit
            }
        }
    }
}
