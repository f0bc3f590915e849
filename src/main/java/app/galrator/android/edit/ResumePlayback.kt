/*
 * Moves playback to the downloaded file only for the episode now streaming; otherwise it returns
 * quietly.
 */
package app.galrator.android.edit

import app.galrator.android.lib
import app.galrator.android.player

/** If the episode [id] is being streamed by the player and now has a local file, continues it from that file. */
suspend fun resumePlayback(id: String) {
    val player = app.galrator.android.player
    if (player.ui.value.episodeId != id || !player.isStreaming()) return
    val saved = lib.episode(id) ?: return
    val file = lib.localFile(saved) ?: return
    player.continueFromFile(saved, file)
}
