/*
 * A content lambda that shows one captured string as a SectionTitle, a ListLabel or, for any other
 * classId, a Title.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

internal class CommonLambda18(
    private val string: String,
    private val i: Int,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> SectionTitle(string)
            1 -> ListLabel(string)
            else -> Title(string)
        }
    }
}
