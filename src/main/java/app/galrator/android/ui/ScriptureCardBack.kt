/*
 * Moves a paged scripture card one page back through onHold, which receives a reference index and
 * a page index. When it crosses into the previous reference, that reference is paginated again to
 * find its last page.
 */
package app.galrator.android.ui

import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

import app.galrator.android.model.ScriptureRef

class ScriptureCardBack(
    private val page: Int,
    private val onHold: (Int, Int) -> kotlin.Unit,
    private val index: Int,
    private val refs: List<ScriptureRef>,
    private val measurer: TextMeasurer,
    private val style: TextStyle,
    private val width: Int,
    private val height: Int,
): kotlin.Function0<kotlin.Unit> {
    // Goes one page back, or to the last page of the previous reference.
    public override fun invoke() {
        // On page 0 of the first reference neither branch runs, so the call does nothing.
        if (page > 0) {
            onHold(index, page - 1)
        } else if (index > 0) {
            // Paginates the previous reference with the same measurer, style and size, so that a
            // reference laid out as three pages yields page 2.
            onHold(index - 1, ScriptureCardPages.pagesOf(measurer, style, width, height, refs[index - 1]).lastIndex)
        }
    }
}
