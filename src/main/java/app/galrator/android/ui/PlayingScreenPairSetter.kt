/*
 * Both classId branches write the same (index, top) pair into the shared state, so the id only
 * tells call sites apart. Each call replaces the previous pair.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState

/** Stores the two reported values as a pair in [gone]. */
internal class PlayingScreenPairSetter(
    private val gone: MutableState<Pair<Int, Int>?>,
    private val classId: Int,
) : (Int, Int) -> Unit {
    override fun invoke(index: Int, top: Int) {
        val index = index
        val top = top
        val gone = gone
        when (classId) {
            0 -> run<kotlin.Unit> { gone.value = index to top }
            else -> run<kotlin.Unit> { gone.value = index to top }
        }
    }
}
