/*
 * Moves a paged scripture card one page forward, using a list of pages supplied by the caller.
 */
package app.galrator.android.ui

import app.galrator.android.model.ScriptureRef

class ScriptureCardAheadList(
    private val page: Int,
    private val pages: List<*>,
    private val onHold: (Int, Int) -> kotlin.Unit,
    private val index: Int,
    private val refs: List<ScriptureRef>,
): kotlin.Function0<kotlin.Unit> {
    // Goes one page ahead, or to the first page of the next reference.
    public override fun invoke() {
        // With three pages, page 1 moves to page 2. Page 2 moves to the next reference, or does
        // nothing on the last reference.
        if (page < pages.lastIndex) {
            onHold(index, page + 1)
        } else if (index < refs.lastIndex) {
            onHold(index + 1, 0)
        }
    }
}
