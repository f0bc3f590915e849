/*
 * Records each item or items call as resolved keys plus a deferred lambda, so the entries can be
 * replayed into another lazy-list scope with the same keys. Keys follow call order, so replay must
 * keep that order.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Collects lazy-list items with resolved keys so they can be replayed into another scope. */
class PageItems : LazyListScope {
    val keys = ArrayList<Any?>()
    val emit = ArrayList<LazyListScope.() -> Unit>()
    override fun item(key: Any?, contentType: Any?, content: @Composable LazyItemScope.() -> Unit) {
        // A null key becomes a position string from the running count: the third recorded entry
        // gets position:2.
        val realKey = key ?: "position:${keys.size}"
        keys.add(realKey)
        emit.add { item(realKey, contentType, content) }
    }
    override fun items(
        count: Int,
        key: ((index: Int) -> Any)?,
        contentType: (index: Int) -> Any?,
        itemContent: @Composable LazyItemScope.(index: Int) -> Unit
    ) {
        val base = keys.size
        // A range starting after five entries and given no key function gets position:5,
        // position:6 and so on.
        val realKeys = (0 until count).map { key?.invoke(it) ?: "position:${base + it}" }
        keys.addAll(realKeys)
        emit.add { items(count, { realKeys[it] }, contentType, itemContent) }
    }
}

/** The shortest the page bar's thumb is drawn, however small a part of the list shows. */
val ThumbLeast = 48.dp
