/*
 * The edit queue's loop and the per-episode process. runQueue takes the runnable episodes one at a
 * time (SnipWriter.runnable), and process downloads the audio, takes the publisher's transcript or
 * transcribes (on the device or with Groq), has the AI edit it, saves the analysis, refreshes the
 * player's skips and posts the "ready" notification. A failed step re-queues the episode for a
 * later attempt (EditRunnerEpisodeLambda); a stopped edit frees the queue for the next one.
 */
package app.galrator.android.edit

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.galrator.android.Words
import app.galrator.android.feeds.StoppedException
import app.galrator.android.lib
import app.galrator.android.model.Analysis
import app.galrator.android.model.Chapter
import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.Line
import app.galrator.android.model.Span
import app.galrator.android.settings
import app.kompakt.podcasts.R
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** Attempts before a failing edit is marked failed instead of retried. */
private const val MAX_ATTEMPTS = 3

/** Wait before the next attempt of a failed edit: 15 minutes. */
private const val RETRY_MS = 15 * 60_000L

/**
 * Edits the runnable episodes one after another until none is left. [foreground] is true in the
 * foreground service; [notify] gets the progress text for its notification.
 */
suspend fun EditRunner.runQueue(ctx: Context, foreground: Boolean, notify: (String) -> Unit) = coroutineScope {
    // An episode is taken once per run, so a re-queued failure waits for the next run.
    val tried = HashSet<String>()
    while (true) {
        coroutineContext.ensureActive()
        val episode = SnipWriter.runnable(lib).firstOrNull { it.id !in tried } ?: break
        tried += episode.id
        current.value = episode.id
        val job = launch { runOne(ctx, episode, notify) }
        currentJob = job
        job.join()
        currentJob = null
        current.value = null
        // A stopped episode still requested (restartIfOnDevice) is taken again.
        if (stopped.remove(episode.id)) tried -= episode.id
    }
}

/** Runs [process] for [episode], turning a failure into a retry or, after [MAX_ATTEMPTS], a failed state. */
private suspend fun EditRunner.runOne(ctx: Context, episode: Episode, notify: (String) -> Unit) {
    val id = episode.id
    val status: (EditState) -> Unit = { state ->
        lib.updateEpisode(id) { it.copy(state = state) }
        notify(episode.title + ": " + state.stepText)
    }
    try {
        process(ctx, episode, status)
    } catch (e: CancellationException) {
        // A stop (SnipWriter.stop, Actions.stopEditing) has already set the episode's state.
        if (id !in stopped) throw e
    } catch (e: StoppedException) {
        // Stopped between steps: the state is the stopper's.
    } catch (e: Exception) {
        // A step that failed because its edit was stopped is no failure.
        if (id in stopped) return
        val message = e.message ?: e.toString()
        val ep = lib.episode(id) ?: return
        if (ep.editAttempts + 1 >= MAX_ATTEMPTS) {
            lib.updateEpisode(id) { it.copy(state = EditState("failed", message = message), retryAt = null) }
        } else {
            lib.updateEpisode(id) { EditRunnerEpisodeLambda(1, RETRY_MS, message)(it) as Episode }
        }
    }
}

/** The steps of one episode's edit; see the file header. */
private suspend fun EditRunner.process(ctx: Context, start: Episode, status: (EditState) -> Unit) {
    val library = lib
    val id = start.id
    val isStopped = { id in stopped }
    val stepName = Ref.ObjectRef<String>().apply { element = "" }
    val stepStart = Ref.LongRef()
    val lastUpdate = Ref.LongRef()
    val episode = Ref.ObjectRef<Episode>().apply { element = start }
    val podcast = library.podcast(start.podcastId) ?: return
    val rules = SnipWriter.rulesNow(podcast.rules, podcast.language)

    // 1. The audio, downloaded once.
    if (library.localFile(episode.element)?.exists() != true) {
        setState(id, EditState("running", "Downloading", 0.0), status)
        val ext = episode.element.audioUrl.substringBefore('?').substringAfterLast('/')
            .substringAfterLast('.', "mp3").take(4).ifBlank { "mp3" }
        val name = "$id.$ext"
        downloadEpisode(episode, library, name, isStopped, stepName, stepStart, lastUpdate, id) { s -> status(s as EditState) }
        library.updateEpisode(id) { it.copy(localFile = name) }
        episode.element = library.episode(id) ?: return
        resumePlayback(id)
    }
    val file = library.localFile(episode.element) ?: return

    // As-is shows are only downloaded; the edit is done without cuts. An episode left as-is only
    // because the AI or transcription isn't set up yet stays plain, for editPlain to edit later.
    if (rules.mode == "asIs" || !(rules.aiEnabled || rules.transcriptOnly || rules.scripture)) {
        finish(ctx, library.episode(id) ?: return, 0, 0, 0.0, plain = SnipWriter.needsSetup(podcast.rules, podcast.language))
        return
    }

    // 2. Chapters and transcript: the publisher's when the feed has them.
    val chapters: List<Chapter> = if (episode.element.chaptersUrl == null) emptyList()
    else runCatching { @Suppress("UNCHECKED_CAST") (fetchChapters(episode) as List<Chapter>) }.getOrDefault(emptyList())
    val own = ownTranscript(file, library, episode.element, chapters)
    var duration = episode.element.duration ?: 0.0
    var silences: List<Span> = emptyList()
    var timings: List<app.galrator.android.model.TimedWord>? = null
    val lines: List<Line>
    if (own != null) {
        library.savePublished(id, own)
        lines = own.transcript
    } else if (settings.v.transcriber == "device") {
        setState(id, EditState("running", "Loading speech model", -1.0), status)
        val model = AudioPass.loadModel(ctx, settings.v.turbo)
        setState(id, EditState("running", "Transcribing on this phone", 0.0), status)
        val heard = processAudioSegments(file, model, isStopped, stepName, stepStart, lastUpdate, id) { s -> status(s as EditState) }
        duration = heard.duration
        silences = heard.silences
        lines = heard.transcript
    } else {
        val dir = File(ctx.cacheDir, "chunks-$id")
        try {
            val sliced = sliceToPieces(file, dir)
            val (heard, prepared, _) = coroutineScope {
                processResult(sliced, file, id, status, stepName, stepStart, lastUpdate, dir, isStopped, settings, podcast.language ?: "")
            }
            if (prepared != null) {
                duration = prepared.duration
                silences = prepared.silences
            } else if (sliced != null) {
                duration = sliced.duration
            }
            lines = heard.flatMap { it.lines }.sortedBy { it.start }
            timings = heard.flatMap { it.wordTimings }
        } finally {
            dir.deleteRecursively()
        }
    }
    if (isStopped()) throw StoppedException()
    if (duration <= 0.0) duration = lines.lastOrNull()?.end ?: 0.0

    // 3. The AI edit, unless the show only wants a transcript.
    var result = EditResult(emptyList(), emptyList(), "", emptyList(), emptyList())
    var provider = ""
    if (rules.aiEnabled || rules.scripture) {
        val request = EditRequest(
            podcast.title, episode.element.title, library.notes(id), duration, CutEdges.sentences(lines, timings),
            listOf(settings.v.globalInstructions, rules.customInstructions, app.galrator.android.model.Lesson.prompt(rules.lessons))
                .filter { it.isNotBlank() }.joinToString("\n\n"),
            rules.mode == "chapters" || rules.chapterMode != "never", rules.mode == "edit", chapters, rules.scripture,
        )
        if (settings.v.editor == "gemini") {
            setState(id, EditState("running", "Editing with Gemini", -1.0), status)
            val (edited, model) = Gemini.edit(request, settings.v.geminiKey)
            result = edited
            provider = model
        } else {
            setState(id, EditState("running", "Editing with ChatGPT", -1.0), status)
            if (ChatGPT.models.value.isEmpty()) ChatGPT.loadModels()
            val model = settings.v.chatModel.ifBlank { ChatGPT.models.value.firstOrNull()?.slug ?: "" }
            result = AIEditor.edit(request, model)
            provider = model
        }
    }
    if (isStopped()) throw StoppedException()
    val segments = AIEditor.extendOverSponsorLines(CutEdges.align(ArrayList(result.segments), lines), lines)

    // 4. The analysis, saved; the player's skips follow it.
    val analysis = Analysis(
        episodeId = id, fileName = file.name, duration = duration, silences = silences,
        showChapters = chapters.ifEmpty { own?.chapters ?: emptyList() }, aiChapters = result.chapters,
        segments = segments, transcript = lines, summary = result.summary, provider = provider,
        scripture = result.scripture, wordTimings = timings, sexual = result.sexual, contentChecked = true,
        speakers = own?.speakers ?: emptyList(), turns = own?.turns ?: emptyList(),
    )
    library.saveAnalysis(analysis)
    val skipped = segments.filter { it.isSkipped(rules) }
    finish(ctx, library.episode(id) ?: return, skipped.size, analysis.chapters(rules.chapterMode).size, skipped.sumOf { it.duration })
}

/**
 * Marks [ep]'s edit done with its tally ([plain] when it was left unedited for want of setup),
 * refreshes the player's skips and posts the "ready" notice.
 */
private suspend fun finish(ctx: Context, ep: Episode, cuts: Int, chapters: Int, saved: Double, plain: Boolean = false) {
    lib.updateEpisode(ep.id) {
        it.copy(
            state = EditState("done", cuts = cuts, chapters = chapters, savedSeconds = saved),
            processedAt = System.currentTimeMillis(), editAttempts = 0, retryAt = null, plain = plain,
        )
    }
    refreshPlayerSkips(ep.id)
    // The notice lists every episode finished since the app was last opened (MainActivity clears the batch).
    val prefs = ctx.getSharedPreferences("ready", Context.MODE_PRIVATE)
    val batch = (prefs.getStringSet("batch", emptySet()) ?: emptySet()) + ep.title
    prefs.edit().putStringSet("batch", batch).apply()
    val notice = Notification.Builder(ctx, "ready")
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(Words.of(R.string.home_group_ready))
        .setContentText(batch.joinToString(", "))
        .setAutoCancel(true)
        .setContentIntent(SnipWriter.openIntent(ctx, if (batch.size == 1) ep.id else null))
        .build()
    ctx.getSystemService(NotificationManager::class.java)?.notify(2, notice)
}
