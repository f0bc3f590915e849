/*
 * Calls PickSheet again with a captured Picking and callback. Both classId values run the same
 * call.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

class PickSheetRestart(
    /** Argument order is picking, onPicked, changed, classId. */
    val picking: Picking,
    val onPicked: (Set<String>) -> Unit,
    val changed: Int,
    val classId: Int,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                PickSheet(picking, onPicked)
            }
            else -> {
                PickSheet(picking, onPicked)
            }
        }
    }
}
