/*
 * Finds who speaks in an episode's transcript by asking an AI editor in the background, and
 * rebuilds speaker lists when one is renamed. findLater checks that AI is ready and that no run
 * for the episode is active, then runs needed and find on the IO scope. find reads the stored
 * analysis, asks Gemini or the ChatGPT-backed editor, and saves speakers and turns only if the
 * transcript length is unchanged.
 */
package app.galrator.android.edit

import app.galrator.android.GalratorApp
import app.galrator.android.feeds.Html
import app.galrator.android.model.Problems
import app.galrator.android.model.Speaker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The SupervisorJob keeps one failed run from cancelling runs for other episodes.
 */
private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
/**
 * Holds the ids of episodes with a run in progress; it is shared across threads.
 */
private val running = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

// A turn labelled with its speaker at the start of the line, such as "Speaker 2: text".
val NAME_LABEL = Regex("^[A-Z][\\w.'\\- ]{0,30}: ")

/** Rebuilds the speaker list with one speaker's name replaced, trimmed and cut to 60 characters. Pure. */
fun renameNamed(id: Int, name: String, list: List<Speaker>): ArrayList<Speaker> {
    val out = ArrayList<Speaker>(list.size)
    list.forEach {
        // For example, "  Ann  " is saved as "Ann". If no speaker has the id, the result is an
        // unchanged copy.
        out += if (it.id == id) Speaker(it.id, name.trim().take(60)) else it
    }
    return out
}

/** Speakers are only looked for in unchecked transcripts of at least ten lines where no more than
 *  a third of the lines already carry a name label. */
private fun needed(stem: String): Boolean {
    val analysis = GalratorApp.lib.analysis(stem) ?: return false
    if (analysis.speakersChecked) return false
    if (analysis.transcript.size < 10) return false
    val labelled = analysis.transcript.count { NAME_LABEL.containsMatchIn(it.text) }
    // Integer division: with 30 lines, up to 10 labelled lines still count as needed, but 11 do
    // not.
    return labelled <= analysis.transcript.size / 3
}

/** Asks the configured editor for the speakers and saves them, unless the transcript's length has
 *  changed in the meantime, since the turn indices would no longer line up. */
private suspend fun find(stem: String) {
    val lib = GalratorApp.lib
    val episode = lib.episode(stem) ?: return
    val podcast = lib.podcast(episode.podcastId) ?: return
    val analysis = lib.analysis(stem) ?: return
    val v = GalratorApp.settings.v
    val notes = Html.plain(lib.notes(episode.id))

    val result = if (v.editor == "gemini") {
        Gemini.speakers(podcast.title, episode.title, notes, analysis.transcript, v.geminiKey)
    } else {
        if (ChatGPT.models.value.isEmpty()) ChatGPT.loadModels()
        // A blank model setting falls back to the first loaded model. With none loaded, nothing is
        // saved.
        val model = v.chatModel.ifBlank { ChatGPT.models.value.firstOrNull()?.slug ?: return }
        AIEditor.speakers(podcast.title, episode.title, notes, analysis.transcript, model)
    }

    // The analysis is read again because the editor call is slow. Copying the current analysis
    // keeps any changes made meanwhile.
    val current = lib.analysis(stem) ?: return
    if (current.transcript.size != analysis.transcript.size) return
    lib.saveAnalysis(current.copy(speakers = result.speakers, turns = result.turns, speakersChecked = true))
}

/** Looks for the episode's speakers in the background, at most one run per episode at a time. */
fun findLater(episodeId: String) {
    if (!SnipWriter.aiReady(null)) return
    // A second call while a run is active is dropped, not queued.
    if (!running.add(episodeId)) return
    scope.launch {
        try {
            if (needed(episodeId)) find(episodeId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A reached daily limit is not noted per episode.
            if (e is GeminiDailyLimit) return@launch
            Problems.note("Speakers", e)
        } finally {
            // The id is freed on every exit, including the daily-limit return, so a later call can
            // retry.
            running.remove(episodeId)
        }
    }
}
