/*
 * The model's jobs: the library lasts across a restart, feeds merge into it, clean-up frees
 * storage, playlists are edited, show notes are searchable, secrets are sealed and snips kept.
 */
package app.galrator.android.model

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.GalratorApp
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.feeds.ParsedItem
import app.galrator.android.ui.Feedback
import java.io.File
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val opened = mutableListOf<Library>()
    private val now = System.currentTimeMillis()
    private val day = 24L * 3600 * 1000
    private val url = "https://feeds.example/show.xml"
    private val show = Podcast(id = url, feedUrl = url, title = "Show")

    private fun open() = Library(ctx).also { opened += it }
    private fun ep(id: String, pub: Long = now) = Episode(id, url, id, id, pub, "https://cdn.example/$id.mp3")
    private fun item(guid: String, pub: Long, notes: String = "") =
        ParsedItem(guid = guid, title = guid, pubDate = pub, audioUrl = "https://cdn.example/$guid.mp3", summary = notes)
    private fun Library.guids() = episodes(url).map { it.guid }.toSet()

    /** The library reads the app's settings. */
    @Before
    fun settings() { GalratorApp.settings = Settings(ctx) }

    @After
    fun close() = opened.forEach { it.scope.cancel() }

    @Test
    fun libraryIsSavedAndReadBackAfterARestart() = runBlocking {
        val lib = open()
        val old = ep("old", now - 90 * day).copy(played = true)
        lib.edit {
            it.copy(podcasts = listOf(show), episodes = mapOf("old" to old, "new" to ep("new")), upNext = listOf("new"),
                playlists = listOf(Playlist("p", "Morning", listOf("new"))))
        }
        lib.awaitArchive()
        assertTrue(lib.saveNow())
        assertFalse(File(ctx.filesDir, "library.json").readText().contains("\"old\""))
        val again = open()
        again.awaitArchive()
        assertEquals(lib.data, again.data)
    }

    @Test
    fun notesInOldEpisodesMoveToTheNotesFileAndABrokenArchiveStopsCleanUp() = runBlocking {
        val e = ep("e").copy(summary = "Old notes", played = true, playedAt = 0, localFile = "e.mp3")
        File(ctx.filesDir, "library.json").writeText(Library.json.encodeToString(LibraryData.serializer(), LibraryData(listOf(show), mapOf("e" to e))))
        File(ctx.filesDir, "archive.json").writeText("{broken")
        File(ctx.filesDir, "notes.json").writeText("{\"d\": \"Saved notes")
        val lib = open()
        assertEquals("Old notes", lib.notes("e"))
        // The broken notes file, replaced by the moved notes, is kept aside.
        assertTrue(ctx.filesDir.listFiles()!!.any { it.name.startsWith("notes-unreadable-") && it.readText().contains("Saved notes") })
        assertFalse(File(ctx.filesDir, "library.json").readText().contains("Old notes"))
        File(lib.episodesDir, "e.mp3").writeText("x")
        lib.cleanUp()
        assertTrue(lib.archiveLost)
        assertTrue(File(lib.episodesDir, "e.mp3").exists())
        assertTrue(ctx.filesDir.list()!!.any { it.startsWith("archive-unreadable-") })
    }

    @Test
    fun subscribingMergesNewEpisodesKeepsOldStateAndTheFeedLimit() = runBlocking {
        GalratorApp.settings.update { copy(feedLimit = 2) }
        val lib = open()
        lib.edit { it.copy(podcasts = listOf(show)) }
        val feed = ParsedFeed(title = "Show", items = mutableListOf(item("a", now - 3 * day), item("b", now - 2 * day), item("c", now - day)))
        lib.merge(feed, show)
        assertEquals(setOf("b", "c"), lib.guids())
        val c = Episode.makeId(url, "c")
        lib.updateEpisode(c) { it.copy(position = 42.0) }
        feed.items[2].title = "C again"
        feed.items += item("d", now - day / 2)
        lib.merge(feed, show)
        assertEquals(setOf("b", "c", "d"), lib.guids())
        assertEquals(42.0, lib.episode(c)!!.position, 0.0)
        assertEquals("C again", lib.episode(c)!!.title)
    }

    @Test
    fun cleanUpDeletesPlayedAndDismissedDownloadsAndStrayFilesAndKeepsTheRest() = runBlocking {
        val lib = open()
        val long = now - 3 * day
        val eps = listOf(
            ep("played").copy(played = true, playedAt = long), ep("dismissed").copy(dismissed = true),
            ep("recent").copy(played = true, playedAt = now), ep("requested").copy(played = true, playedAt = long, editRequested = true),
            ep("keep").copy(played = true, playedAt = long), ep("unplayed"),
        ).map { it.copy(localFile = "${it.id}.mp3") }
        lib.edit { it.copy(podcasts = listOf(show), episodes = eps.associateBy { e -> e.id }) }
        fun file(name: String, dir: File = lib.episodesDir) = File(dir, name).apply { writeText("x") }
        eps.forEach { file(it.localFile!!) }
        file("stray.mp3").setLastModified(now - 2 * 3600 * 1000)
        file("arriving.mp3")
        file("played.json", lib.analysisDir)
        lib.cleanUp(keep = "keep")
        val left = lib.episodesDir.list()!!.toSet()
        assertEquals(setOf("recent.mp3", "requested.mp3", "keep.mp3", "unplayed.mp3", "arriving.mp3"), left)
        assertNull(lib.episode("played")!!.localFile)
        assertFalse(File(lib.analysisDir, "played.json").exists())
    }

    @Test
    fun playlistsAreEditedAndADeleteCanBeUndone() {
        val lib = open()
        lib.edit { it.copy(playlists = listOf(Playlist("p1", "One"), Playlist("p2", "Two"))) }
        lib.edit(LibraryPlaylistUpdate("p2") { it.copy(episodeIds = it.episodeIds + listOf("a", "b", "c")) })
        lib.edit(LibraryPlaylistUpdate("p2", LibraryPlaylistRaise(setOf("c"))))
        lib.edit(LibraryPlaylistUpdate("p2", LibraryPlaylistFilter(setOf("a"))))
        assertEquals(listOf("c", "b"), lib.data.playlists[1].episodeIds)
        lib.routeShow(url, "p2")
        lib.deletePlaylistWithUndo("p2")
        assertEquals(listOf("p1"), lib.data.playlists.map { it.id })
        assertNull(lib.playlistRoutes.value[url])
        Feedback.state.value!!.onAction!!()
        assertEquals(listOf("p1", "p2"), lib.data.playlists.map { it.id })
        assertEquals(listOf("c", "b"), lib.data.playlists[1].episodeIds)
        assertEquals("p2", lib.playlistRoutes.value[url])
    }

    @Test
    fun theNotesIndexFindsAnEpisodeByAWordOfItsNotes() = runBlocking {
        val lib = open()
        lib.edit { it.copy(podcasts = listOf(show)) }
        lib.merge(ParsedFeed(items = mutableListOf(item("a", now, "<p>With the Apóstle Paul</p>"))), show)
        val index = lib.searchNotesIndex {}
        assertTrue(index.getValue(Episode.makeId(url, "a")).contains(SearchFold.fold("apostle")))
    }

    @Test
    fun aSealedKeyOpensAgainAndAStoredPlainOneIsMigrated() {
        val prefs = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE)
        prefs.edit().putString("groqKey", "gsk-plain").commit()
        val settings = Settings(ctx)
        assertEquals("gsk-plain", settings.v.groqKey)
        assertFalse(prefs.getString("groqKey", "")!!.contains("plain"))
        settings.update { copy(geminiKey = "AIza-secret") }
        assertFalse(prefs.getString("geminiKey", "")!!.contains("secret"))
        assertEquals("AIza-secret", Settings(ctx).v.geminiKey)
        assertEquals("", Sealed.open("sealed1:broken"))
    }

    @Test
    fun snipsAreSavedAndUpdated() {
        val store = SnipStore(ctx.filesDir)
        val snip = Snip(episodeId = "e", showTitle = "S", episodeTitle = "E", start = 1.0, end = 5.0, quote = "q", title = "Old")
        store.all.value = listOf(snip)
        store.save()
        store.update(snip.id) { it.copy(title = "New") }
        store.update("gone") { error("no such snip") }
        assertEquals(listOf(snip.copy(title = "New")), SnipStore(ctx.filesDir).all.value)
    }
}
