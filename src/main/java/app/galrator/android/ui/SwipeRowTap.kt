/*
 * Acts as a click handler that calls onClick only when rowOpen is false and RowSwipe.openId is
 * null; otherwise it clears openId without calling onClick.
 */
package app.galrator.android.ui

/**
 * Runs [onClick] only when no swipe row is open; otherwise closes the open row.
 */
class SwipeRowTap(
    val rowOpen: Boolean,
    val onClick: () -> Unit,
) : () -> Any? {

    override fun invoke(): Any? {
        if (!rowOpen && RowSwipe.openId == null) {
            onClick()
        } else {
            RowSwipe.openId = null
        }
        return Unit
    }
}
