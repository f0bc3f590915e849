/*
 * A content lambda that redraws either Triangle or RefreshIcon with the captured boolean, with
 * classId choosing which one.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

internal class CommonLambda17(
    private val i: Int,
    private val classId: Int,
    private val boolean: Boolean,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> Triangle(boolean)
            else -> RefreshIcon(boolean)
        }
    }
}
