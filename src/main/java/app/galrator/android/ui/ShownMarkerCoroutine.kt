/*
 * A suspend callable that returns lib.shown for its fixed id and does not use the scope passed in.
 */
package app.galrator.android.ui

import app.galrator.android.lib
import kotlinx.coroutines.CoroutineScope

class ShownMarkerCoroutine(
    private val id: String,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return lib.shown(id)
    }
}
