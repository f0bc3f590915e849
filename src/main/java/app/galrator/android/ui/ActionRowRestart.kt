/*
 * Re-invokes AddSquare when classId is 0 and ActionRow for any other id, passing the stored text
 * and onClick.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

/**
 * Restart lambda for [AddSquare] (class 0) and [ActionRow] (other classes).
 */
class ActionRowRestart(
    val text: String,
    val onClick: () -> Unit,
    val changed: Int,
    val classId: Int,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> AddSquare(text, onClick)
            else -> ActionRow(text, onClick)
        }
    }
}
