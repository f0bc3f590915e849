/*
 * What the listener asks the app to do, in one place: follow and import feeds, refresh,
 * queue and stop edits, play, keep or cut parts, unfollow and delete, mark played, and the content
 * notice. Each member joins the piece that does the work (followCoroutine, importOpmlCoroutine,
 * checkForNew, playCoroutine, ActionsLambda14, ...) to the library, the player and the banner.
 */
package app.galrator.android

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings as SystemSettings
import app.galrator.android.edit.SnipExport
import app.galrator.android.edit.SnipWriter
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.model.Analysis
import app.galrator.android.model.Checked
import app.galrator.android.model.Episode
import app.galrator.android.model.Playlist
import app.galrator.android.model.Podcast
import app.galrator.android.model.Snip
import app.galrator.android.play.BackgroundPlay
import app.galrator.android.play.NoticeGate
import app.galrator.android.play.refreshSkips
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The listener's actions, callable from any screen or service. */
object Actions {
    /** Runs the work the actions start; it outlives the screens that asked for it. */
    val actionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Changes waiting out their undo banner, by key; MainActivity.onStop runs them at once. */
    val pending: MutableMap<String, () -> Unit> = ConcurrentHashMap()

    /** True while a refresh of every show runs. */
    val checking = MutableStateFlow(false)

    /** The content notice's tickets. */
    val noticeGate = NoticeGate()

    /** Queues an edit of [ep] and starts the work; [autoOpen] is true when the app asked, not the listener. */
    fun requestEdit(ep: Episode, autoOpen: Boolean) {
        lib.updateEpisode(ep.id) { LearnExternalSyntheticLambda4(1)(it) as Episode }
        SnipWriter.kick(app)
    }

    /** Stops the edit of [ep], running or queued. */
    fun stopEditing(ep: Episode) {
        lib.updateEpisode(ep.id) { LearnExternalSyntheticLambda4(5)(it) as Episode }
        SnipWriter.stop(ep.id)
    }

    /** Plays [ep] ([autoOpen]: the app, not the listener, chose it); without an edit yet, one may be asked for once its analysis is looked at. */
    fun play(ep: Episode, autoOpen: Boolean) {
        player.play(ep)
        actionScope.launch { playCoroutine(ep) }
    }

    /** Whether clean listening is on for [ep]: its own choice, else its show's, else the setting. */
    fun isClean(ep: Episode): Boolean =
        ep.cleanListening ?: lib.podcast(ep.podcastId)?.rules?.cleanListening ?: settings.v.cleanListening

    /** Sets clean listening for episode [id] and says so. */
    fun setCleanListening(id: String, clean: Boolean) {
        lib.updateEpisode(id) { it.copy(cleanListening = clean) }
        refreshSkips(id)
        Feedback.show(Words.of(if (clean) R.string.app_clean_listening_on else R.string.app_clean_listening_off))
    }

    /** Cuts ([cut] true) or keeps segment [segmentId] of episode [episodeId], then recounts the skips; a kept AI cut is learned. */
    fun setCut(episodeId: String, segmentId: String, cut: Boolean) {
        val analysis = lib.analysis(episodeId) ?: return
        val changed = analysis.copy(segments = analysis.segments.map { if (it.id == segmentId) it.copy(userChoice = cut) else it })
        lib.saveAnalysis(changed)
        val segment = analysis.segments.firstOrNull { it.id == segmentId }
        if (!cut && segment != null && segment.source == "ai") lib.episode(episodeId)?.let { Learn.keptCut(it, segment) }
        retally(episodeId, changed)
        refreshSkips(episodeId)
    }

    /** Recounts the cuts and the time they save in episode [episodeId]'s state from [analysis]. */
    fun retally(episodeId: String, analysis: Analysis) {
        val episode = lib.episode(episodeId) ?: return
        val rules = lib.podcast(episode.podcastId)?.rules ?: return
        val skipped = analysis.segments.filter { it.isSkipped(rules) }
        // Only a finished edit carries a tally.
        lib.updateEpisode(episodeId) {
            if (it.state.isDone) it.copy(state = it.state.copy(cuts = skipped.size, savedSeconds = skipped.sumOf { s -> s.duration })) else it
        }
    }

    /** Leaves the chapter starting at [start] in the edit ([enabled] true) or out of it, and learns from it. */
    fun setChapterEnabled(id: String, start: Double, enabled: Boolean) {
        val analysis = lib.analysis(id) ?: return
        val starts = analysis.disabledChapterStarts - start
        lib.saveAnalysis(analysis.copy(disabledChapterStarts = if (enabled) starts else starts + start))
        val chapter = (analysis.showChapters + analysis.aiChapters).firstOrNull { it.start == start }
        if (chapter != null) lib.episode(id)?.let { Learn.skippedChapter(it, chapter.title, !enabled) }
        refreshSkips(id)
    }

    /** Forgets what was learned for show [key]. */
    fun forget(key: String) {
        ActionsLambda4(3, key)()
    }

    /** Follows the show at [url], using [read] when its feed is already being read. */
    fun follow(url: String, read: Deferred<Result<ParsedFeed>>? = null): Deferred<Pair<Podcast?, String>> =
        actionScope.async { followCoroutine(url, read) }

    /** Follows every (title, feed URL) of an OPML file. */
    fun importOpml(feeds: List<Pair<*, String>>): Job = actionScope.launch { importOpmlCoroutine(feeds) }

    /** Has the player take the changed cuts and mutes of episode [id] (on its own thread, the main one). */
    private fun refreshSkips(id: String) = player.scope.launch { player.refreshSkips(id) }

    /** Checks every show for new episodes, unless a check runs already (then null). */
    fun refresh(): Job? {
        if (!checking.compareAndSet(false, true)) return null
        return actionScope.launch { checkForNew() }
    }

    /** Whether the device has a network that reaches the internet. */
    fun online(ctx: Context): Boolean {
        val connectivity = ctx.getSystemService(ConnectivityManager::class.java) ?: return false
        return connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /** Called when a show is followed. */
    fun watchCatalog(podcast: Podcast) {
        SnipWriter.kick(app)
    }

    /** Has show [showId]'s edited episodes that carry no scripture edited again, so their passages are found. */
    fun findScripture(showId: String) {
        lib.episodes(showId).filter { it.state.isDone && lib.analysis(it.id)?.scripture.isNullOrEmpty() }
            .forEach { requestEdit(it, true) }
    }

    /**
     * Unfollows [podcast]. The banner offers to keep its edited and downloaded episodes; when it
     * goes by unanswered (or the app leaves the screen) those go too.
     */
    fun deleteShow(podcast: Podcast) {
        val library = lib
        val id = podcast.id
        library.hiddenShows.value = library.hiddenShows.value + id
        library.edit { d -> d.copy(podcasts = d.podcasts.map { if (it.id == id) it.copy(followed = false) else it }) }
        pending[id] = ActionsLambda14(library, podcast, 0)
        Feedback.show(
            Words.of(R.string.app_unfollowed, podcast.title), 8, Words.of(R.string.app_keep_episodes),
            onAction = { if (pending.remove(id) != null) ActionsLambda14(library, podcast, 1)() },
            onExpire = { pending.remove(id)?.invoke() },
        )
    }

    /**
     * Takes episodes [ids] off the feed and up next. Their downloads wait out the banner: its Undo
     * brings each back as it was (UndoEpisodeChange); when it ends unanswered (or the app leaves the
     * screen), the downloads of those still dismissed go and they stop waiting (ActionsLambda3's case 0).
     */
    fun deleteMany(ids: Set<String>) {
        val library = lib
        val before = library.data
        library.awaitingUndo.addAll(ids)
        library.edit { d ->
            d.copy(episodes = d.episodes.mapValues { (id, e) -> if (id in ids) e.copy(dismissed = true) else e }, upNext = d.upNext - ids)
        }
        val key = "delete " + ids.joinToString()
        pending[key] = {
            library.deleteDownloads(ids.filter { library.episode(it)?.dismissed == true })
            library.awaitingUndo.removeAll(ids)
        }
        Feedback.show(Words.of(R.string.app_download_removed), 8L, Words.of(R.string.common_undo),
            onAction = {
                if (pending.remove(key) != null) {
                    ids.mapNotNull { before.episodes[it] }.forEach { UndoEpisodeChange(library, it, it.id in before.upNext, it, it.state.isBusy)() }
                }
            },
            onExpire = { pending.remove(key)?.invoke() },
        )
    }

    /** Marks episodes [ids] played. */
    fun markPlayedMany(ids: Set<String>) {
        ids.forEach { lib.markPlayed(it, true) }
        Feedback.show(Words.of(R.string.app_marked_played))
    }

    /** Sends the listener to the system's battery settings for this app. */
    fun openBatterySettings() {
        BackgroundPlay.sentToSettings = true
        app.startActivity(
            Intent(SystemSettings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", app.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Picks the ChatGPT model. */
    fun setChatModel(slug: String) = settings.update { copy(chatModel = slug) }

    /**
     * Saves the snip of episode [episodeId] from [start] to [end] with the words [text], in place
     * of snip [oldId] when one is named; its AI title and summary, and the sending, follow.
     */
    fun saveSnip(start: Double, end: Double, episodeId: String, text: String, oldId: String?) {
        val old = oldId?.let { id -> snips.all.value.firstOrNull { it.id == id } }
        val ep = lib.episode(episodeId)
        val snip = old?.copy(start = start, end = end, quote = text) ?: Snip(
            episodeId = episodeId, showTitle = ep?.let { lib.podcast(it.podcastId)?.title }.orEmpty(),
            episodeTitle = ep?.title.orEmpty(), start = start, end = end, quote = text, title = "", episodeAired = ep?.pubDate ?: 0L,
        )
        snips.all.value = snips.all.value.filterNot { it.id == snip.id } + snip
        snips.save()
        actionScope.launch { saveSnipWork(text, snip, old) }
    }

    /** Sends snip [id] to [tool] and marks it sent there; returns what went wrong, or null. */
    suspend fun sendSnip(id: String, tool: SnipExport.Tool): String? {
        val snip = snips.all.value.firstOrNull { it.id == id } ?: return null
        return runCatching {
            SnipExport.send(tool, snip, ArrayList(snips.all.value.filter { it.episodeId == snip.episodeId }))
            // As ActionsLambda25's kind 0, which waits out of the build with its other kind.
            snips.update(id) { if (tool.id !in it.sent) it.copy(sent = it.sent + tool.id) else it }
        }.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName }
    }

    /** Plays past the content notice [id] once it is the current one. */
    fun playNotice(id: Long, auto: Boolean) {
        if (noticeGate.current?.id != id) return
        noticeGate.close()
        player.resume()
    }

    /** Closes the content notice [id], or any notice when [id] is null. */
    fun cancelNotice(id: Long?) {
        if (id == null || noticeGate.current?.id == id) noticeGate.close()
    }

    /**
     * Makes a new playlist of [episodes] (each once) named [name], or "Playlist N" when it is
     * blank, says so and goes back.
     */
    fun onListAction(episodes: List<Episode>, nav: Nav, name: androidx.compose.runtime.MutableState<String>) {
        val typed = name.value.trim()
        val title = typed.ifBlank { Words.of(R.string.work_playlist_numbered, Words.number(lib.data.playlists.size + 1)) }
        val playlist = Playlist(java.util.UUID.randomUUID().toString(), title, episodes.map { it.id }.distinct())
        lib.edit { it.copy(playlists = it.playlists + playlist) }
        Feedback.show(if (typed.isBlank()) Words.of(R.string.home_added_to_new) else Words.of(R.string.home_added_to, typed))
        nav.back()
    }

    /** Plays the first of [episodes] and puts the rest up next, in order; [autoOpen] as for [play]. */
    fun onPickingAction(episodes: List<Episode>, nav: Nav, autoOpen: Boolean) {
        val first = episodes.firstOrNull() ?: return
        val rest = episodes.drop(1).map { it.id }
        lib.edit { d -> d.copy(upNext = rest + (d.upNext - rest.toSet() - first.id)) }
        play(first, true)
        nav.open(Screen.Playing)
    }
}

/** The banner text after checking every show: new episodes found, none, or offline. */
fun Checked.checkedText(online: Boolean): String = when {
    fresh > 0 -> Words.many(R.plurals.app_checked_new, fresh, Words.number(fresh))
    !online -> Words.of(R.string.app_checked_offline)
    else -> Words.of(R.string.app_checked_none)
}
