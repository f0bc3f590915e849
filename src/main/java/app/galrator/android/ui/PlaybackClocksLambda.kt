/*
 * Draws one of two composables from the stored ui. The kind picks which one.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

import app.galrator.android.play.PlayerHub

/**
 * Draws [SleepCaption] (kind 0) or [SkippedLine] (any other kind) with the captured [ui].
 */
internal class PlaybackClocksRestart(private val ui: PlayerHub.Ui, private val flags: Int, private val kind: Int) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> SleepCaption(ui)
            else -> SkippedLine(ui)
        }
    }
}
