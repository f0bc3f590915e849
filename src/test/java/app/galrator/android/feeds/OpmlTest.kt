/*
 * OPML subscription lists: reading every show's outline, writing the list back, and refusing a
 * file that is not OPML.
 */
package app.galrator.android.feeds

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.galrator.android.ui.ExportShowsAction
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpmlTest {

    @Test
    fun importReadsEveryOutlineAndExportThenImportGivesTheSameList() {
        // A folder outline without a feed, a title beside text, an xmlurl written in lower case.
        val text = """<?xml version="1.0" encoding="UTF-8"?>
            <opml version="1.0"><head><title>Mine</title></head><body>
            <outline text="Audio"><outline type="rss" text="The Garden Hour" xmlUrl="https://a.test/garden.xml"/>
            <outline type="rss" title="Night &amp; Market" text="NM" xmlurl="http://b.test/feed?x=1&amp;y=2"/></outline>
            <outline type="rss" text="Quiet &lt;Code&gt;" xmlUrl="https://c.test/rss"/></body></opml>"""
        val shows = Opml.parse(text)
        assertEquals(listOf("The Garden Hour" to "https://a.test/garden.xml", "Night & Market" to "http://b.test/feed?x=1&y=2",
            "Quiet <Code>" to "https://c.test/rss"), shows)
        // Exported to the picked document as the feed settings do, then read back as the import reads.
        val context = ApplicationProvider.getApplicationContext<Application>()
        val uri = Uri.fromFile(File.createTempFile("shows", ".opml").apply { deleteOnExit() })
        runBlocking { ExportShowsAction(context, uri, shows).run() }
        assertEquals(shows, Opml.parse(context.contentResolver.openInputStream(uri)!!.use { it.bufferedReader().readText() }))
    }

    @Test
    fun aFileThatIsNotOpmlIsRefused() {
        assertThrows(Exception::class.java) { Opml.parse("<rss><channel><title>A feed</title></channel></rss>") }
        assertThrows(Exception::class.java) { Opml.parse("title,url\nA,https://a.test/rss") }
    }
}
