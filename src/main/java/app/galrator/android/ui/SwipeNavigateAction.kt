/*
 * Wraps navigation for one podcast as a no-argument callback. classId 0 opens Screen.Show, and any
 * other value clears the open swipe row and opens Screen.ShowSettings; both screens are keyed by
 * podcast.id and opened through the given Nav.
 */
package app.galrator.android.ui

import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.model.Podcast

// Opens the show screen, or (second variant) closes the open swipe row and opens
// the show settings.
internal class SwipeNavigateAction(
    private val nav: Nav,
    private val podcast: Podcast,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 ->
                    run {
                        val screen = Screen.Show(podcast.id)
                        nav.open(screen)
                    }
            else ->
                    run {
                        // The open id is set to null before navigating, so it is already cleared
                        // when the settings screen opens.
                        RowSwipe.openId = null
                        val screen = Screen.ShowSettings(podcast.id)
                        nav.open(screen)
                    }
        }
    }
}
