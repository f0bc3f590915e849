/*
 * Mirrors each emitted Boolean into the shared barSeen entry for barKey first, and then into
 * hasBar.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class BarSeenCollector(private val barKey: Int, private val hasBar: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        barSeen[barKey] = value
        hasBar.value = value
    }
}
