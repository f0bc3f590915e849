/*
 * Fills a box with constraints with a paged lazy column of transcript block rows. Touching the
 * list clears the shared following flag, and touching a row sets it again. Each row stores its
 * line arrays in the lines map by block index, and the column reads that same map as its line
 * cache.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.galrator.android.model.Episode
import java.util.HashMap

internal class TranscriptPaneBoxContent(
    private val list: LazyListState,
    private val following: MutableState<Boolean>,
    private val lines: HashMap<Int, IntArray>,
    private val blocks: List<Block>,
    private val keys: List<Any>,
    private val current: Int,
    private val episode: Episode,
    private val clean: Boolean,
    private val godsName: Boolean,
    private val onRename: (Int) -> Unit,
) {
    // The open offset is half of the available height.
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Remembered per following state so the same lambda object survives recompositions.
        val onListTouched = remember(following) { { following.value = false } }
        val openOffset = scope.maxHeight / 2
        // The item builder is remembered on every value it captures, so a change to any of them
        // builds new list content.
        PagedLazyColumn(list = list, openOffset = openOffset, bottomFill = true, linesCache = lines, reverseLayout = false, content = remember<LazyListScope.() -> Unit>(
            blocks,
            keys,
            current,
            episode,
            clean,
            godsName,
            lines,
            onRename,
            following,
        ) {
            {
                items(
                    blocks.size,
                    key = { keys[it] },

                ) {
                    val block = blocks[it]
                    // The callback is rebuilt only when the map or the row index changes.
                    val cacheLines = remember(lines, it) { TranscriptLinesCallback(lines, it) }
                    val onTouch = remember(following) { { following.value = true } }
                    BlockRow(
                        block,
                        it,
                        current,
                        episode,
                        clean,
                        godsName,
                        cacheLines = cacheLines,
                        onRename = onRename,
                        onTouched = onTouch,
                    )
                }
            }
        }, modifier = Modifier.fillMaxSize(), onListTouched = onListTouched)
    }
}
