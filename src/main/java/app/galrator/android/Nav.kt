/*
 * Holds the screen back stack in Compose state; open pushes, back pops and reports the popped
 * screen to closed.
 */
package app.galrator.android

import androidx.compose.runtime.snapshots.SnapshotStateList

class Nav(
    val stack: SnapshotStateList<Screen>,
    val closed: (Screen) -> Unit,
) {
    fun open(s: Screen) {
        // the player screen is brought to the top rather than stacked twice
        if (s == Screen.Playing) {
            // Assumes a non-empty stack; last() throws otherwise.
            if (stack.last() == s) return
            stack.remove(s)
        }
        stack.add(s)
    }

    fun back() {
        if (stack.size > 1) closed(stack.removeAt(stack.lastIndex))
    }
}
