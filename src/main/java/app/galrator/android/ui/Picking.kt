/*
 * Snapshot state for a selection mode. Each instance has flags for whether picking is on and
 * whether it is asking, plus the picked set. One anyOn flag is shared by all instances. stop
 * resets all of them, including the shared flag. Every state uses neverEqualPolicy, so each write
 * notifies readers even when the value is unchanged.
 */
package app.galrator.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

class Picking {
    var on by mutableStateOf(false, neverEqualPolicy())
    var picked: Set<String> by mutableStateOf(emptySet(), neverEqualPolicy())
    var asking by mutableStateOf(false, neverEqualPolicy())

    fun stop() {
        on = false
        // Picked is replaced with an empty set, so anything that needs the selection must read it
        // before calling stop.
        picked = emptySet()
        asking = false
        anyOn = false
    }

    companion object {
        /**
         * This flag is shared, so stop on any instance clears it for every Picking.
         */
        var anyOn by mutableStateOf(false, neverEqualPolicy())
    }
}
