/*
 * Wraps deleting one podcast as a no-argument callback: classId 0 only calls Actions.deleteShow,
 * and any other value clears the open swipe row first.
 */
package app.galrator.android.ui

import app.galrator.android.Actions
import app.galrator.android.model.Podcast

// Deletes the show; the second variant first closes the open swipe row.
internal class SwipeDeleteAction(
    private val podcast: Podcast,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 ->
                    Actions.deleteShow(podcast)
            else ->
                    run {
                        RowSwipe.openId = null
                        Actions.deleteShow(podcast)
                    }
        }
    }
}
