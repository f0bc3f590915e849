/*
 * Loads analysis data off the main thread and may request an automatic edit for an episode that
 * has none.
 */
package app.galrator.android

import app.galrator.android.model.Episode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * When an episode starts playing without an analysis transcript, asks for an edit of it if it is
 * done. If a published transcript already exists, that only happens for a clean episode.
 */
suspend fun playCoroutine(episode: Episode) {
    val (analysis, guess) = withContext(Dispatchers.IO) { playAnalysisCoroutine(episode) }
    val lib = GalratorApp.lib
    val current = lib.episode(episode.id)
    val analyzed = analysis?.transcript
    // With a published transcript but no analysis transcript, stop when the episode is gone from
    // the library.
    if (analyzed.isNullOrEmpty() && !guess?.transcript.isNullOrEmpty() && current == null) return
    // The same case also stops when the stored episode is not clean.
    if (analyzed.isNullOrEmpty() && !guess?.transcript.isNullOrEmpty() &&
        current?.let { Actions.isClean(it) } == false
    ) return
    // Otherwise, without an analysis transcript, an edit is requested only when the stored state
    // is done.
    if (analyzed.isNullOrEmpty() && current?.state?.isDone == true) Actions.requestEdit(current, autoOpen = true)
}
