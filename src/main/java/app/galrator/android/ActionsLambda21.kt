/*
 * Wraps one of five actions that each use an int as a no-argument callable. The caller passes kind
 * in, and first holds the target that invoke() casts back according to kind. The actions insert a
 * snip into the saved list, call a callback held in state, cycle a tab index, open a tab, or call
 * a plain callback with the value.
 */
package app.galrator.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.galrator.android.model.Snip

class ActionsLambda21 : () -> Unit {
    // Selects which of the bundled actions invoke() runs.
    val kind: Int
    val second: Int
    val first: Any?

    constructor(value: Int, state: MutableState<*>, kind: Int) {
        this.kind = kind
        second = value
        first = state
    }

    constructor(target: Any?, value: Int, kind: Int) {
        this.kind = kind
        first = target
        second = value
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val snips = snips
                val snip = first as Snip
                val current = snips.all.value.toMutableList()
                // The position is clamped to the list, so 10 on a 3-item list appends at 3 and -2
                // inserts at 0. The copy is then assigned back whole and saved.
                current.add(second.coerceIn(0, current.size), snip)
                snips.all.value = current
                snips.save()
            }

            1 -> {
                val state = first as MutableState<(Int) -> Unit>
                state.value(second)
            }

            2 -> {
                // Steps to the next index, wrapping back to 0 after the last one.
                val tabIndex = first as MutableIntState
                // With second at 3, the index runs 0, 1, 2, 3, 0.
                tabIndex.intValue = (if (tabIndex.intValue < second) tabIndex.intValue + 1 else 0)
            }

            3 -> {
                val nav = first as Nav
                val tab = Screen.Tab(second)
                nav.open(tab)
            }

            else -> {
                val onValue = first as (Int) -> Unit
                onValue(second)
            }
        }
    }
}
