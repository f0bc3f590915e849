/*
 * Works like the list version, except that it reads the page count from a Page.Book.
 */
package app.galrator.android.ui

import app.galrator.android.model.ScriptureRef

internal class ScriptureCardAheadBook(
    private val page: Int,
    private val book: Page.Book,
    private val onHold: (Int, Int) -> kotlin.Unit,
    private val index: Int,
    private val refs: List<ScriptureRef>,
): kotlin.Function0<kotlin.Unit> {
    // Goes one page ahead in the book, or to the first page of the next reference.
    public override fun invoke() {
        // On the last page of the last reference both conditions fail, so onHold is not called.
        if (page < book.pages.lastIndex) {
            onHold(index, page + 1)
        } else if (index < refs.lastIndex) {
            onHold(index + 1, 0)
        }
    }
}
