/*
 * A produceState producer: it runs the shown lookup for one id on the IO dispatcher, then
 * publishes the result as the state value.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShownStateProducer(
    private val taskTracker: ShownMarkerCoroutine,
) : suspend (ProduceStateScope<Any?>) -> Unit {
    constructor(id: String) : this(taskTracker = ShownMarkerCoroutine(id = id))

    override suspend fun invoke(pr: ProduceStateScope<Any?>) {
        // The value is set only after the IO work finishes, so the state keeps its initial value
        // until then.
        pr.value = withContext(Dispatchers.IO) { taskTracker(this) }
    }
}
