/*
 * Loads nearby data for a snip editor off the main thread and publishes it as the produced state.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ProduceStateScope
import app.galrator.android.model.Library
import app.galrator.android.model.Snip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<Any?>.loadNearby(
    lib: Library,
    episodeId: String,
    at: Double,
    old: Snip?,
) {
    val result =
        withContext(Dispatchers.IO) {
            around(at, old, lib.analysis(episodeId))
        }
    value = result
}
