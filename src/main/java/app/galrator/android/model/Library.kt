/*
 * The app's data store. library.json (followed shows, their recent episodes, the up-next list and
 * playlists) is read at construction; archive.json (older episodes), notes.json (show notes) and
 * the notes search index are read in the background a little later, by the jobs the *Starter
 * files start. Every change goes through edit, which publishes the new LibraryData and schedules
 * a save 3 s later (SaveScheduler). Analyses and publisher material live one file per episode in
 * their own directories, downloads in episodes/. Feeds are read through FeedParser and merged by
 * LibraryFeedMerge; clean-up and the derived lists are pieces in the files beside this one.
 */
package app.galrator.android.model

import android.content.Context
import android.util.LruCache
import app.galrator.android.ActionsLambda6
import app.galrator.android.Words
import app.galrator.android.settings
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.feeds.ParsedItem
import app.galrator.android.ui.Feedback
import app.kompakt.podcasts.R
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Shows, episodes, playlists and their files, kept in [app]'s files directory. */
class Library(app: Context) {
    companion object {
        /**
         * The JSON form of every file the model writes. Unknown keys from other versions are
         * skipped; defaults are written too, since some (ids, times) are made fresh when read.
         */
        val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; encodeDefaults = true }

        /** Episodes older than this (and not in use) are kept in archive.json, not library.json. */
        private const val ARCHIVE_AFTER_MS = 30L * 24 * 3600 * 1000
    }

    /** The files directory: library.json, archive.json, notes.json and the auth and model caches. */
    val dir: File = app.filesDir
    private val file = File(dir, "library.json")
    val archiveFile = File(dir, "archive.json")
    val episodesDir = File(dir, "episodes").apply { mkdirs() }
    val analysisDir = File(dir, "analysis").apply { mkdirs() }
    val publishedDir = File(dir, "published").apply { mkdirs() }
    val notesFile = File(dir, "notes.json")

    /** Where the library's background work runs. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val routing = app.getSharedPreferences("playlistRouting", Context.MODE_PRIVATE)

    /** Whether library.json or archive.json couldn't be read; clean-up then deletes nothing. */
    @Volatile var unreadable = false
    /** Whether archive.json couldn't be read (a copy of it was kept aside). */
    @Volatile var archiveLost = false
    /** Whether archive.json has been read into the data. */
    @Volatile var archiveIn = false
    /** The data as last written to library.json; null forces the next save. */
    @Volatile var written: LibraryData? = null
    /** The archive as last read or written. */
    @Volatile var writtenArchive: Map<String, Episode> = emptyMap()
    /** Show notes found in library.json's episodes, waiting to be moved to notes.json. */
    @Volatile var notesToMove: Map<String, String> = emptyMap()

    internal val _state = MutableStateFlow(load())
    /** The library as it is now. */
    val state: StateFlow<LibraryData> = _state
    /** The current snapshot. */
    val data: LibraryData get() = _state.value
    /** Every show, followed or not. */
    val podcasts: List<Podcast> get() = data.podcasts

    /** Shows hidden while the listener decides what to keep after unfollowing. */
    val hiddenShows = MutableStateFlow<Set<String>>(emptySet())
    /** Episodes deleted with an undo still on offer; clean-up leaves their files alone. */
    val awaitingUndo: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val _routes = MutableStateFlow(routing.all.mapNotNull { (k, v) -> (v as? String)?.let { k to it } }.toMap())
    /** Show id to the playlist its new episodes go to. */
    val playlistRoutes: StateFlow<Map<String, String>> = _routes

    /** Whether a show hides its explicit episodes; set by the app. */
    var explicitHidden: (String) -> Boolean = { false }
    /** Called with a show id and where they came from when a feed brought new episodes. */
    var onNewEpisodes: (String, String) -> Unit = { _, _ -> }
    /** Called with the episodes a feed just brought, which the show's new-episode policy may queue. */
    var onFresh: (List<Episode>) -> Unit = {}
    /** Called with a show just followed. */
    var onFollowed: (Podcast) -> Unit = {}

    /** Reads archive.json into the data; started by [startArchiveRead] or [awaitArchive]. */
    val archiveRead: Job = scope.launch(start = CoroutineStart.LAZY) { this@Library.archiveRead() }

    /** Show notes, episode id to note; null until [notesRead] has run. */
    val _notes = MutableStateFlow<Map<String, String>?>(null)
    /** Held while the notes save job is checked or cleared. */
    val notesLock = Any()
    /** Reads notes.json; started by [startNotesRead]. */
    val notesRead: Deferred<Unit> = scope.async(start = CoroutineStart.LAZY) { NotesReadLoader(this@Library).run() }

    /** The folded notes the episode search reads. */
    val searchNotes = SearchNotes(File(dir, "search-notes.json"))
    /** Builds [searchNotes]; started by [startSearchBuild]. */
    val searchBuild: Deferred<Unit> = scope.async(start = CoroutineStart.LAZY) { SearchBuilder(this@Library).run() }

    /** The pending library save, if any. */
    @Volatile var saveJob: Job? = null
    /** The pending notes save, if any. */
    @Volatile var notesSaveJob: Job? = null
    private val saveLock = Any()

    /** Held while an analysis file is written. */
    val analysisWriteLock = Any()
    /** Analyses recently read or saved, by episode id. */
    val analysisCache = LruCache<String, Analysis>(24)
    private val analysisSaves = ConcurrentHashMap<String, Job>()
    private val publishedCache = LruCache<String, Published>(24)

    @Volatile private var viewsMemo: LibraryViews? = null

    init {
        // A new library starts with an empty archive; a missing one later counts as lost.
        if (!file.exists() && !archiveFile.exists()) archiveFile.writeWhole("{}")
        scope.launch { startArchiveRead() }
        scope.launch { startNotesRead() }
        scope.launch { startSearchBuild() }
    }

    /** Reads library.json; notes kept inside episodes by older versions wait in [notesToMove]. */
    private fun load(): LibraryData {
        if (!file.exists()) return LibraryData()
        val read = runCatching { json.decodeFromString(LibraryData.serializer(), file.readText()) }.getOrNull()
        if (read == null) {
            Problems.note("Reading the library", IllegalStateException("library.json couldn't be read"))
            runCatching { file.copyTo(File(dir, "library-unreadable-${System.currentTimeMillis()}.json")) }
            unreadable = true
            return LibraryData()
        }
        val moved = read.episodes.filterValues { it.summary.isNotEmpty() }.mapValues { it.value.summary }
        if (moved.isEmpty()) return read.also { written = it }
        notesToMove = moved
        return read.copy(episodes = read.episodes.mapValues { (_, e) -> if (e.summary.isEmpty()) e else e.copy(summary = "") })
    }

    /** Waits until archive.json has been read (or found unreadable), starting the read if needed. */
    suspend fun awaitArchive() = archiveRead.join()

    /** Applies [change] to the data, publishes the result and schedules a save; returns the result. */
    fun edit(change: (LibraryData) -> LibraryData): LibraryData = synchronized(this) {
        val old = _state.value
        val new = change(old)
        if (new !== old) {
            _state.value = new
            if (saveJob == null) saveJob = scope.launch { SaveScheduler(this@Library).run() }
        }
        new
    }

    /** Replaces episode [id] by [change] of it. */
    fun updateEpisode(id: String, change: (Episode) -> Episode) {
        edit(LibraryEpisodeUpdate(id, change))
    }

    /** Replaces the rules of show [podcastId] by [change] of them. */
    fun updateRules(podcastId: String, change: (ShowRules) -> ShowRules) {
        edit(LibraryPodcastUpdate(podcastId) { it.copy(rules = change(it.rules)) })
    }

    /** Marks episode [id] played (leaving up next) or unplayed; either way it starts from the top. */
    fun markPlayed(id: String, played: Boolean) {
        val now = System.currentTimeMillis()
        edit { d ->
            val e = d.episodes[id] ?: return@edit d
            d.copy(
                episodes = d.episodes + (id to e.copy(played = played, playedAt = if (played) now else null, position = 0.0)),
                upNext = if (played) d.upNext - id else d.upNext,
            )
        }
    }

    /** Sets a show's playback speed; null follows the global setting. */
    fun setSpeed(id: String, speed: Float?) = updateRules(id) { it.copy(speed = speed) }

    /** Sets how many episodes a show keeps; null follows the global setting. */
    fun setFeedLimit(id: String, limit: Int?) = updateRules(id) { it.copy(feedLimit = limit) }

    /** Sends the new episodes of show [showId] to playlist [playlistId]; null stops that. */
    fun routeShow(showId: String, playlistId: String?) = synchronized(_routes) {
        routing.edit().apply { if (playlistId == null) remove(showId) else putString(showId, playlistId) }.apply()
        _routes.value = if (playlistId == null) _routes.value - showId else _routes.value + (showId to playlistId)
    }

    /** Deletes a playlist and offers to undo it, which brings it back in its place with its shows routed to it. */
    fun deletePlaylistWithUndo(id: String) {
        var index = -1
        var gone: Playlist? = null
        edit { d ->
            index = d.playlists.indexOfFirst { it.id == id }
            gone = d.playlists.getOrNull(index)
            if (index < 0) d else d.copy(playlists = d.playlists.filterNot { it.id == id })
        }
        val playlist = gone ?: return
        val routed = playlistRoutes.value.filterValues { it == id }.keys
        routed.forEach { routeShow(it, null) }
        Feedback.show(Words.of(R.string.common_delete) + ": " + playlist.name, 8L, Words.of(R.string.common_undo),
            LibraryEditAction(this, routed, index, playlist, id))
    }

    // ── Queries ──

    /** The episode [id], if the library holds it. */
    fun episode(id: String): Episode? = data.episodes[id]

    /** Every episode of show [podcastId]. */
    fun episodes(podcastId: String): List<Episode> = data.episodes.values.filter { it.podcastId == podcastId }

    /** The show [id] (a show's id is its feed URL). */
    fun podcast(id: String): Podcast? = data.podcasts.firstOrNull { it.id == id }

    /** The show [id]; throws when the library doesn't hold it. */
    fun book(id: String): Podcast = podcast(id) ?: throw NoSuchElementException("No show $id")

    /** The followed shows. */
    fun shows(): List<Podcast> = data.podcasts.filter { it.followed }

    /** The followed show with feed [url], if any. */
    fun following(url: String): Podcast? = data.podcasts.firstOrNull { it.followed && (it.feedUrl == url || it.id == url) }

    /** Whether episode [id] was published at or after [cutoff]. */
    fun publishedAt(id: String, cutoff: Long): Boolean = (episode(id)?.pubDate ?: 0L) >= cutoff

    /** The downloaded file of [episode], if it has one. */
    fun localFile(episode: Episode): File? = episode.localFile?.let { File(episodesDir, it) }

    /** The size of [episode]'s download in bytes; 0 when there is none. */
    fun downloadSizeBytes(episode: Episode): Long = localFile(episode)?.length() ?: 0L

    /** Whether the global setting hides explicit episodes. */
    private fun hideExplicit() = ActionsLambda6(2)() as Boolean

    /** Whether [episode] is hidden as explicit, by the global setting or its show's rules. */
    fun hidesExplicit(episode: Episode): Boolean =
        episode.explicit && (hideExplicit() || explicitHidden(episode.podcastId))

    /** What the edit gate says of one episode: [editing] is the show's mode it would be edited in, or null. */
    class Gate(val editing: String?)

    /**
     * Whether [episode], left plain (unedited), may be edited now: unplayed, not dismissed, not
     * already queued or running, not hidden as explicit, in a show whose mode edits (not asIs).
     */
    fun gate(episode: Episode): Gate = Gate(
        podcast(episode.podcastId)?.rules?.mode?.takeIf {
            it != "asIs" && episode.plain && !episode.played && !episode.dismissed &&
                !episode.state.isBusy && !hidesExplicit(episode)
        }
    )

    /** The derived lists over the current data, made once per snapshot. */
    fun views(): LibraryViews {
        val d = data
        val hidden = hiddenShows.value
        val hide = hideExplicit()
        viewsMemo?.let { if (it.data === d && it.hidden == hidden && it.hideExplicit == hide) return it }
        return LibraryViews(this, d, hidden, hide).also { viewsMemo = it }
    }

    /** The episodes of My feed. */
    fun myFeed(): List<Episode> = views().myFeed

    /** [list] in the feed order [sort]: oldest, shortest, show or (anything else) newest. */
    fun sortFeed(sort: String, list: List<Episode>): List<Episode> = when (sort) {
        "oldest" -> list.sortedWith(ThenByComparator(0, SortFeedComparator<Episode>(0)))
        "shortest" -> list.sortedWith(ThenByComparator(0, SortFeedComparator<Episode>(8)))
        // By show title, each show's episodes keeping the order they came in.
        "show" -> list.sortedBy { podcast(it.podcastId)?.title?.lowercase() ?: "" }
        else -> list.sortedWith(ThenByComparator(0, SortFeedComparator<Episode>(1)))
    }

    // ── Analyses, publisher material and notes ──

    /** The saved analysis of episode [id], for its current download; null when there is none. */
    fun analysis(id: String): Analysis? = analysisCache.get(id) ?: LibraryLoadTask(this, id).call()

    /** The analysis of episode [id] if it is in memory already. */
    fun analysisIfLoaded(id: String): Analysis? = analysisCache.get(id)

    /** Reads episode [id]'s analysis ahead of use. */
    suspend fun warmAnalysis(id: String) = LibraryWarmAnalysis(this, id)()

    /** Keeps [analysis] and writes it; [quick] saves wait half a second for the next change. */
    fun saveAnalysis(analysis: Analysis, quick: Boolean = false) {
        val id = analysis.episodeId
        synchronized(analysisCache) { analysisCache.put(id, analysis) }
        analysisSaves[id]?.cancel()
        analysisSaves[id] = scope.launch { AnalysisSaver(quick, this@Library, analysis).run(this) }
    }

    /** The publisher's chapters and transcript of episode [id], if they were saved. */
    fun published(id: String): Published? = publishedCache.get(id) ?: File(publishedDir, "$id.json")
        .takeIf { it.exists() }
        ?.let { f -> runCatching { json.decodeFromString(Published.serializer(), f.readText()) }.getOrNull() }
        ?.also { publishedCache.put(id, it) }

    /**
     * The material of episode [id] as the screens show it: the edit's transcript, speakers and turns
     * where the edit has a transcript, else the publisher's; the publisher's chapters.
     */
    fun shown(id: String): Published? {
        val edit = analysis(id)?.takeIf { it.transcript.isNotEmpty() } ?: return published(id)
        return (published(id) ?: Published()).copy(transcript = edit.transcript, speakers = edit.speakers, turns = edit.turns)
    }

    /** Keeps [published] for episode [id] and writes it. */
    fun savePublished(id: String, published: Published) {
        publishedCache.put(id, published)
        scope.launch { PublishedSaver(published, File(publishedDir, "$id.json")).run() }
    }

    /** The show notes of episode [id]; "" when there are none. */
    suspend fun notes(id: String): String {
        notesRead.await()
        return _notes.value?.get(id).orEmpty()
    }

    /** Writes the notes to notes.json; false when they aren't read yet or couldn't be written. */
    fun writeNotes(): Boolean {
        val notes = _notes.value ?: return false
        return notesFile.writeWhole(json.encodeToString(MapSerializer(String.serializer(), String.serializer()), notes))
    }

    /** Adds or replaces notes, schedules their save and folds them into the search index. */
    private suspend fun putNotes(added: Map<String, String>) {
        notesRead.await()
        val changed = synchronized(notesLock) {
            val notes = _notes.value ?: emptyMap()
            val changed = added.filter { (id, body) -> notes[id] != body }
            if (changed.isNotEmpty()) {
                _notes.value = notes + changed
                if (notesSaveJob == null) notesSaveJob = scope.launch { NotesSaveScheduler(this@Library).run() }
            }
            changed
        }
        if (searchBuild.isCompleted) searchNotes.add(changed)
    }

    /** The folded notes index for search; [onBuilding] hears true when it must be built first. */
    suspend fun searchNotesIndex(onBuilding: (Boolean) -> Unit): Map<String, String> =
        SearchNotesIndexer(this) { onBuilding(true) }.run()

    // ── Feeds ──

    /**
     * Merges [parsed] into followed show [podcast]: new episodes are added (older ones than the
     * show's feed limit allows are left out), known ones keep their state and get fresh metadata.
     * Returns the show as stored, or null when it isn't followed.
     */
    suspend fun merge(parsed: ParsedFeed, podcast: Podcast): Podcast? {
        val limit = podcast.rules.feedLimit ?: settings.v.feedLimit
        val dated = parsed.items.filter { it.audioUrl != null }.mapNotNull { it.pubDate }.sortedDescending()
        // The limit-th newest item is the oldest kept; anything published since following is new.
        val cutoff = when {
            limit < 0 -> Long.MIN_VALUE
            limit == 0 -> Long.MAX_VALUE
            else -> dated.getOrNull(limit - 1) ?: Long.MIN_VALUE
        }
        val summaries = LinkedHashMap<String, String?>()
        var before = emptySet<String>()
        val after = edit { d ->
            before = d.episodes.keys
            LibraryFeedMerge(parsed, podcast, summaries, minOf(cutoff, podcast.subscribedAt))(d)
        }
        val stored = after.podcasts.firstOrNull { it.id == podcast.id && it.followed } ?: return null
        val fresh = after.episodes.keys - before
        updatePodcast(podcast.id) { it.copy(lastRefreshed = System.currentTimeMillis()) }
        putNotes(summaries.filter { (id, body) -> !body.isNullOrEmpty() && id in after.episodes }.mapValues { it.value!! })
        if (fresh.isNotEmpty()) {
            playlistRoutes.value[podcast.id]?.let { target ->
                edit(LibraryPlaylistUpdate(target) { it.copy(episodeIds = it.episodeIds + fresh.filterNot(it.episodeIds::contains)) })
            }
            onNewEpisodes(podcast.id, "refresh")
            onFresh(fresh.mapNotNull(::episode))
        }
        return podcast(stored.id)
    }

    /**
     * Follows the show at [url], reading its feed unless [feed] is given, and merges its episodes;
     * a show followed before keeps its rules. [viaSearch] is true when the listener found the show,
     * false for an OPML import.
     */
    suspend fun subscribe(url: String, viaSearch: Boolean, feed: ParsedFeed?): Podcast {
        val parsed = feed ?: withContext(Dispatchers.IO) { LibrarySubscribeFeed(url)() }
        val fresh = newPodcast(url, parsed)
        val podcast = podcast(url)?.let { old -> fresh.copy(rules = old.rules, subscribedAt = old.subscribedAt) } ?: fresh
        edit { d -> d.copy(podcasts = d.podcasts.filterNot { it.id == url } + podcast) }
        hiddenShows.value = hiddenShows.value - url
        val merged = LibrarySubscribeAdded(this, parsed, podcast)() ?: podcast
        onFollowed(merged)
        return merged
    }

    /** Reads show [podcastId]'s feed and merges it; returns how many episodes were new. */
    suspend fun refresh(podcastId: String): Int = withContext(Dispatchers.IO) {
        val podcast = podcast(podcastId) ?: return@withContext 0
        val parsed = FeedFetch(podcast).run() ?: return@withContext 0
        val before = episodes(podcastId).size
        FreshMerge(parsed, this@Library, podcast).run()
        episodes(podcastId).size - before
    }

    /** Refreshes every followed show at once; returns the new episodes, the shows and the failures. */
    suspend fun refreshAll(): Checked = coroutineScope {
        val shows = shows()
        val results = shows.map { p -> async { runCatching { refresh(p.id) } } }.awaitAll()
        Checked(results.sumOf { it.getOrDefault(0) }, shows.size, results.count { it.isFailure })
    }

    private fun updatePodcast(id: String, change: (Podcast) -> Podcast) {
        edit(LibraryPodcastUpdate(id, change))
    }

    /**
     * Adds one episode ([item] of [feed] at [feedUrl]) without following the show, which is kept
     * unfollowed when the library doesn't hold it yet. Returns the episode, or null when the item
     * has no audio.
     */
    suspend fun addOne(feedUrl: String, feed: ParsedFeed, item: ParsedItem): Episode? {
        val audio = item.audioUrl ?: return null
        val podcastId = podcast(feedUrl)?.id ?: feedUrl
        val guid = item.guid.ifBlank { audio }
        val id = Episode.makeId(podcastId, guid)
        edit { d ->
            val podcasts = if (d.podcasts.any { it.id == podcastId }) d.podcasts
                else d.podcasts + newPodcast(feedUrl, feed).copy(followed = false)
            if (id in d.episodes) d.copy(podcasts = podcasts)
            else d.copy(podcasts = podcasts, episodes = d.episodes + (id to Episode(
                id = id, podcastId = podcastId, guid = guid, title = item.title, pubDate = item.pubDate ?: System.currentTimeMillis(),
                audioUrl = audio, duration = item.duration, artworkUrl = item.artworkUrl, chaptersUrl = item.chaptersUrl,
                transcripts = item.transcripts.toList(), explicit = feed.explicitOf(item))))
        }
        if (item.summary.isNotEmpty()) putNotes(mapOf(id to item.summary))
        return episode(id)
    }

    /** A show made from [feed] at [url], with the rules a new show gets from the settings. */
    private fun newPodcast(url: String, feed: ParsedFeed): Podcast {
        val mode = settings.v.newShowMode
        val policy = settings.v.newEpisodes
        return Podcast(
            id = url, feedUrl = url, title = feed.title, author = feed.author, artworkUrl = feed.artworkUrl,
            summary = feed.summary, language = feed.language, explicit = feed.explicit ?: false,
            rules = ShowRules(newEpisodes = policy).withMode(mode),
        )
    }

    // ── Files ──

    /** Deletes the downloads of episodes [ids] and forgets them. */
    fun deleteDownloads(ids: Collection<String>) {
        val set = ids.toSet()
        set.forEach { id -> episode(id)?.let(::localFile)?.delete() }
        edit { d ->
            val gone = set.filter { d.episodes[it]?.localFile != null }
            if (gone.isEmpty()) d
            else d.copy(episodes = d.episodes + gone.associateWith { d.episodes.getValue(it).copy(localFile = null) })
        }
    }

    /** Deletes every file of [episodes]: downloads, analyses and publisher material. */
    fun dropFiles(episodes: List<Episode>) {
        deleteDownloads(episodes.map { it.id })
        episodes.forEach { e ->
            synchronized(analysisCache) { analysisCache.remove(e.id) }
            publishedCache.remove(e.id)
            File(analysisDir, "${e.id}.json").delete()
            File(publishedDir, "${e.id}.json").delete()
        }
    }

    // ── Saving ──

    /**
     * Writes library.json, and archive.json when its part changed. Until the archive has been
     * read, every episode stays in library.json. Returns false when a write failed.
     */
    fun saveNow(): Boolean = synchronized(saveLock) {
        val snapshot = data
        if (snapshot === written) return true
        var kept = snapshot
        if (archiveIn) {
            val floor = System.currentTimeMillis() - ARCHIVE_AFTER_MS
            val listed = (snapshot.upNext + snapshot.playlists.flatMap { it.episodeIds }).toHashSet()
            val (old, live) = snapshot.episodes.entries.partition { (id, e) ->
                e.pubDate < floor && !e.isDownloaded && !e.isInProgress && !e.editRequested &&
                    !e.state.isBusy && id !in listed
            }
            val archive = old.associate { it.key to it.value }
            if (archive != writtenArchive) {
                val text = json.encodeToString(MapSerializer(String.serializer(), Episode.serializer()), archive)
                if (!archiveFile.writeWhole(text)) return false
                writtenArchive = archive
            }
            kept = snapshot.copy(episodes = live.associate { it.key to it.value })
        }
        if (!file.writeWhole(json.encodeToString(LibraryData.serializer(), kept))) return false
        written = snapshot
        true
    }
}
