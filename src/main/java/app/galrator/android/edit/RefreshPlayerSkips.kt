/*
 * Suspend wrapper that forwards an episode id to the player.
 */
package app.galrator.android.edit

/** Has the player refresh its skips for the episode [id]. */
suspend fun refreshPlayerSkips(id: String) {
    getPlayer().refreshSkips(id)
}
