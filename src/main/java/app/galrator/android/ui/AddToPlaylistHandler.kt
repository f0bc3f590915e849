/*
 * A callback that takes the selected id set. The six episode lists are joined in argument order,
 * so the earlier lists decide where a shared id appears.
 */
package app.galrator.android.ui

import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.model.Episode

// Adds the selected episodes to a playlist: opens the picker with their ids,
// in list order and without duplicates.
class AddToPlaylistHandler(
    private val nav: Nav,
    private val first: List<Episode>,
    private val second: List<Episode>,
    private val third: java.util.ArrayList<Episode>,
    private val fourth: List<Episode>,
    private val fifth: List<Episode>,
    private val sixth: List<Episode>,
) : Function1<Set<String>, Unit> {
    override fun invoke(ids: Set<String>) {
        val all = first + second + third + fourth + fifth + sixth
        // Lists [a, b] and [b, c] with ids {c, b} give [b, c]; ids found in no list are dropped.
        val picked = all.map { it.id }.distinct().filter { it in ids }
        nav.open(
            Screen.AddToPlaylist(picked),
        )
    }
}
