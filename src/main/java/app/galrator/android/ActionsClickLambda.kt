/*
 * The click of a show's two-step unfollow: the first tap only arms the confirmation, a tap while
 * it is armed closes every screen above the root and unfollows the show. It is ActionsLambda26's
 * case 7, which stays out of the build with the rest of that file.
 */
package app.galrator.android

import androidx.compose.runtime.MutableState
import app.galrator.android.model.Podcast

/** Unfollows [podcast] on the tap made while [armed] is true; any other tap arms it. [classId] is 7. */
class ActionsClickLambda(
    private val nav: Nav,
    private val podcast: Podcast,
    private val armed: MutableState<Boolean>,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        if (!armed.value) {
            armed.value = true
            return
        }
        // Close every screen above the root before deleting the show.
        while (nav.stack.size > 1) nav.closed(nav.stack.removeAt(nav.stack.lastIndex))
        Actions.deleteShow(podcast)
    }
}
