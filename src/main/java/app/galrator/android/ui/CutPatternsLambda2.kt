/*
 * Wraps a call to CutStrip as a function of a Composer and an int, so the same strip can be run
 * again with its captured start, end, skips and modifier.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import app.galrator.android.play.Skip

private class CutPatternsLambda2(
    private val start: Double,
    private val end: Double,
    private val items: List<Skip>,
    private val modifier: Modifier,
    private val flags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // The int argument is ignored; the stored flags, with their lowest bit set and passed
        // through updateChangedFlags, are sent instead.
        CutStrip(start, end, items, modifier, p1, updateChangedFlags(flags or 0x1))
    }
}
