/*
 * Two callbacks share one class: classId 0 replays a recorded items call into a lazy-list scope,
 * and any other value saves a speaker name. The public constructors fix classId and the slot order
 * each case reads.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.galrator.android.Nav

/** Callbacks sharing one class that capture an int first; [classId] selects which one runs. */
class PageItemsIndexedCallbacks private constructor(
    private val classId: Int,
    val first: Int,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) : (Any?) -> Any? {

    /**
     * Index goes to first, name to second, nav to third and state to fourth.
     */
    constructor(index: Int, state: MutableState<*>, nav: Nav, name: String) : this(1, index, name, nav, state)

    constructor(
        count: Int,
        contentType: (Int) -> Any?,
        content: @Composable LazyItemScope.(Int) -> Unit,
        keys: ArrayList<Any>
    ) : this(0, count, contentType, content, keys)

    override fun invoke(arg: Any?): Any? = when (classId) {
        0 -> {
            val scope = arg as LazyListScope
            val keys = fourth as ArrayList<Any>
            // Keys are looked up by index, so first must not exceed the size of the key list.
            scope.items(first, { keys[it] }, second as (Int) -> Any?, third as @Composable LazyItemScope.(Int) -> Unit)
            Unit
        }
        else -> {
            val name = second as String
            saveSpeakerName(first, fourth as MutableState<*>, third as Nav, name)
            Unit
        }
    }
}
