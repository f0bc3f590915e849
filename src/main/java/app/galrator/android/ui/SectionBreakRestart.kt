/*
 * Re-invokes SectionBreak with the stored title and flag.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

/** Restart lambda for [SectionBreak]. */
class SectionBreakRestart(
    val changed: Int,
    val title: String,
    val flag: Boolean,
) {
    @Composable
    operator fun invoke() {
        SectionBreak(title, flag)
    }
}
