/*
 * The Mac link provider answers the shell's queries from the running app's library: info, the
 * library's groups, one item, its audio, its transcript, and progress written back; any other
 * caller is refused.
 */
package app.galrator.android

import android.net.Uri
import android.os.ParcelFileDescriptor
import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode
import app.galrator.android.model.Line
import app.galrator.android.model.Podcast
import app.galrator.android.model.TimedWord
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBinder

/**
 * The Robolectric runner supplies the Android framework that the provider, ParcelFileDescriptor
 * and org.json rely on in this JVM test.
 */
@RunWith(RobolectricTestRunner::class)
class MacLinkTest {
    private val url = "https://feeds.example/show.xml"
    /**
     * setupContentProvider creates MacLink and attaches it under this authority. The URIs built in
     * open use the same authority.
     */
    private val link = Robolectric.setupContentProvider(MacLink::class.java, "app.kompakt.podcasts.maclink")

    /**
     * Requests a read-only descriptor. The !! fails the test if the provider answers null.
     */
    private fun open(path: String) = link.openFile(Uri.parse("content://app.kompakt.podcasts.maclink/$path"), "r")!!
    private fun read(path: String) = JSONObject(ParcelFileDescriptor.AutoCloseInputStream(open(path)).bufferedReader().readText())
    /**
     * Progress goes through call(), not a file. The reply Bundle carries its JSON under "json".
     */
    private fun progress(body: String) = JSONObject(link.call("progress", body, null).getString("json")!!)

    @Test
    fun answersEachQueryFromTheLibraryAndOnlyToTheShell() {
        // The provider answers or refuses by the caller's uid. This test relies on 2000 being
        // accepted and, at the end, 10_001 being refused.
        ShadowBinder.setCallingUid(2000)
        val now = System.currentTimeMillis()
        // Episode a is part played (20 of 60 seconds) and has a local file. The test expects "In
        // progress" to be the first group.
        val a = Episode("a", url, "a", "Alpha", now, "https://cdn.example/a.mp3", duration = 60.0, position = 20.0, localFile = "a.mp3")
        val b = Episode("b", url, "b", "Beta", now, "https://cdn.example/b.mp3")
        lib.edit { it.copy(podcasts = listOf(Podcast(url, url, "Show")), episodes = mapOf("a" to a, "b" to b)) }
        // Exactly 100 bytes are written, so the statSize check on audio/a/0 shows the audio is
        // served from this file.
        File(lib.episodesDir, "a.mp3").writeBytes(ByteArray(100))
        lib.saveAnalysis(Analysis("a", "a.mp3", transcript = listOf(Line(0.0, 2.0, "Hi there")), wordTimings = listOf(TimedWord("Hi", 0.0, 1.0))))

        assertEquals("app.kompakt.podcasts", read("info").getString("package"))
        val library = read("library")
        assertEquals("In progress", library.getJSONArray("groups").getJSONObject(0).getString("title"))
        assertEquals("Show", library.getJSONObject("items").getJSONObject("a").getString("subtitle"))
        // A track path is "audio/", then the item id, then the track index.
        val track = read("item/a").getJSONArray("tracks").getJSONObject(0)
        assertEquals(listOf("audio/a/0", 60.0), listOf(track.getString("path"), track.getDouble("duration")))
        assertEquals(100L, open("audio/a/0").statSize)
        val transcript = read("transcript/a")
        // In both lines and words, each entry is an array whose index 2 holds the text.
        assertEquals(listOf("edit", "Hi there", "Hi"), listOf(transcript.getString("source"),
            transcript.getJSONArray("lines").getJSONArray(0).getString(2), transcript.getJSONArray("words").getJSONArray(0).getString(2)))

        // An update stamped after now is accepted and moves b to 30 seconds. One stamped at 1 is
        // refused as "older".
        assertEquals(true, progress("""{"id":"b","at":${now + 5},"position":30.0}""").getBoolean("ok"))
        assertEquals(30.0, lib.episode("b")!!.position, 0.0)
        assertEquals("older", progress("""{"id":"b","at":1,"position":40.0}""").getString("error"))

        ShadowBinder.setCallingUid(10_001)
        assertThrows(SecurityException::class.java) { read("info") }
    }
}
