/*
 * Suspend wrapper that forwards an episode id to the player.
 */
package app.galrator.android.edit

import app.galrator.android.player
import app.galrator.android.play.refreshSkips

/** Has the player refresh its skips for the episode [id]. */
suspend fun refreshPlayerSkips(id: String) {
    player.refreshSkips(id)
}
