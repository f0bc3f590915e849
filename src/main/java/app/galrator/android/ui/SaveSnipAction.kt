/*
 * Saves the snip: it joins the text of the selected lines with spaces, sends it to
 * Actions.saveSnip with the time bounds, then goes back.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.Actions
import app.galrator.android.Nav
import app.galrator.android.model.Line
import app.galrator.android.model.Snip
import kotlin.ranges.IntRange

class SaveSnipAction(
    private val episodeId: String,
    private val start: Double,
    private val end: Double,
    private val lines: List<Line>,
    private val snip: Snip?,
    private val nav: Nav,
    private val range: MutableState<IntRange>,
) : () -> Unit {
    override fun invoke() {
        val t = this@SaveSnipAction.range.value
        val tSelectIfNonEmpty =
            if (t.isEmpty()) {
                emptyList()
            } else {
                // subList's end is exclusive, so the + 1 includes the last picked line. The range
                // must lie within lines.
                this@SaveSnipAction.lines.subList(t.start, t.endInclusive + 1).toList()
            }
        val text = tSelectIfNonEmpty.joinToString(" ") { it.text }
        // Passes the existing snip's id, or null when snip is null.
        Actions.saveSnip(this@SaveSnipAction.start, this@SaveSnipAction.end, this@SaveSnipAction.episodeId, text, this@SaveSnipAction.snip?.id)
        this@SaveSnipAction.nav.back()
    }
}
