/*
 * Both maps are access-ordered, so each get or put moves its key to the end. removeEldestEntry
 * runs after each insertion, so the least recently used entry is dropped first.
 */
package app.galrator.android.play

import app.galrator.android.model.Analysis

/** In-memory per-episode caches, bounded: the eldest entry is evicted once there are
 *  more than four mutes entries or more than eight analyses. */
internal object mutesMade : java.util.LinkedHashMap<String, Pair<*, *>>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Pair<*, *>>?) = size > 4
}

internal object analysesMade : java.util.LinkedHashMap<String, Analysis>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Analysis>?) = size > 8
}
