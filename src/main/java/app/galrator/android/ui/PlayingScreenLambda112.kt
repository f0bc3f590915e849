/*
 * Given a Compose composer, draws one labeled row from the captured title, subtitle, click
 * function and changed mask. It uses LabeledSquare for classId 0 and SettingsLink for every other
 * id.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

private class PlayingScreenLambda112(
    title: String,
    subtitle: String,
    function: () -> Any?,
    changed: Int,
    private val classId: Int
) : (Any?, Any?) -> Any? {
    private val titleText = title
    private val subtitleText = subtitle
    private val onClick = function
    private val changedFlags = changed

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        val function = onClick
        val subtitle = subtitleText
        val title = titleText
        val changed = changedFlags
        val composer = p1 as ComposerImpl
        when (classId) {
            0 -> {
                // The lowest bit is set before updateChangedFlags, so a captured mask of 6 is
                // passed on as 7, and an odd mask is passed on unchanged.
                val updateChangedFlags = updateChangedFlags(changed or 1)
                LabeledSquare(title, subtitle, function, composer, updateChangedFlags)
                return unit
            }

            else -> {
                SettingsLink(title, subtitle, function, composer, updateChangedFlags(changed or 1))
                return unit
            }
        }
    }
}
