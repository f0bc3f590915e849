/*
 * Click action for a show tile that opens the show's settings screen when classId is 0, or the
 * show screen for any other classId, both keyed by podcast id.
 */
package app.galrator.android.ui

import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.model.Podcast

private class ShowTileOpen(
    private val nav: Nav,
    private val podcast: Podcast,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke() {
        when (this.classId) {
        0 ->  {
                nav.open(Screen.ShowSettings(podcast.id))
            }
            else -> {
            nav.open(Screen.Show(podcast.id))
            }
        }
    }
}
