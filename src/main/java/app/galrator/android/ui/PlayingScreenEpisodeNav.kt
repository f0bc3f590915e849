/*
 * Every branch calls onPick before acting, so the menu closes before navigation or marking. Any
 * classId above 2 takes the mark-played branch.
 */
package app.galrator.android.ui

import app.galrator.android.Actions
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.model.Episode

/** Episode menu actions: open the episode (0), its show (1) or the show's settings (2),
 * or mark it played and go back (3). */
internal class PlayingScreenEpisodeNav(
    private val onPick: () -> Unit,
    private val nav: Nav,
    private val e: Episode,
    private val classId: Int,
) : () -> Unit {

    /**
     * This shorter constructor takes e before nav and always selects classId 3, the mark-played
     * branch.
     */
    constructor(onPick: () -> Unit, e: Episode, nav: Nav) :
        this(onPick, nav, e, 3)

    override fun invoke() {
        when (classId) {
            0 -> {
                onPick()
                nav.open(Screen.Episode(e.id))
            }
            1 -> {
                onPick()
                nav.open(Screen.Show(e.podcastId))
            }
            2 -> {
                onPick()
                nav.open(Screen.ShowSettings(e.podcastId))
            }
            else -> {
                onPick()
                // The single episode is passed as a one-element set. nav.back runs only after the
                // mark call returns.
                Actions.markPlayedMany(setOf(e.id))
                nav.back()
            }
        }
    }
}
