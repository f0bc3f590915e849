/*
 * Recomposes one of two composables from a stored restart callback. The kind picks which one, and
 * the captured ui and flags are replayed, so the runtime can rerun that scope without its parent.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

import app.galrator.android.play.PlayerHub

/**
 * Restart callback that recomposes [SleepCaption] (kind 0) or [SkippedLine] (any other kind)
 * with the captured [ui] and change flags.
 */
internal class PlaybackClocksRestart(private val ui: PlayerHub.Ui, private val flags: Int, private val kind: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            // Setting the low bit marks the call as forced, so the composable reruns instead of
            // skipping.
            0 -> SleepCaption(ui, composer, updateChangedFlags(flags or 0b1))
            else -> SkippedLine(ui, composer, updateChangedFlags(flags or 0b1))
        }
    }
}
