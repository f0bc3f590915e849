/*
 * Wraps a call to CutStrip, so the same strip can be drawn again with its captured start, end,
 * skips and modifier.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import app.galrator.android.play.Skip

private class CutStripRestart(
    private val start: Double,
    private val end: Double,
    private val items: List<Skip>,
    private val modifier: Modifier,
    private val flags: Int
) {
    @Composable
    operator fun invoke() {
        CutStrip(start, end, items, modifier)
    }
}
