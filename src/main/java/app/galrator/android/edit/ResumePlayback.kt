/*
 * Moves playback to the downloaded file only for the episode now streaming; otherwise it returns
 * quietly.
 */
package app.galrator.android.edit

/** If the episode [id] is being streamed by the player and now has a local file, continues it from that file. */
suspend fun resumePlayback(id: String) {
    val player = getPlayer()
    if (player.ui.value.episodeId != id || !player.isStreaming()) return
    val saved = getLib().episode(id) ?: return
    val file = getLib().localFile(saved) ?: return
    player.continueFromFile(saved, file)
}
