/*
 * Sending snips out: connecting Notion and Readwise against their stand-ins and sending a snip to
 * both, refusing a wrong key, and writing an Obsidian note into a folder picked through the
 * storage access framework (a documents provider over a temporary folder).
 */
package app.galrator.android.edit

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import androidx.core.os.BundleCompat
import app.galrator.android.ActionsLambda25
import app.galrator.android.GalratorApp
import app.galrator.android.model.Settings
import app.galrator.android.model.Snip
import app.galrator.android.sendSnipEverywhere
import app.galrator.android.settings
import app.galrator.android.snips
import app.galrator.android.ui.SnipToolScreensConnect
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.NotionServer
import stubs.ReadwiseServer

/**
 * GalratorApp as the app class sets up the app-wide settings and snips that the sends read and
 * update.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = GalratorApp::class)
class SnipExportTest {
    private val notion = NotionServer()
    private val readwise = ReadwiseServer()
    /**
     * The snip starts at 65 s, which shows as "1:05" in the Readwise note and the Obsidian
     * heading.
     */
    private val snip = Snip(episodeId = "e1", showTitle = "Garden Hour", episodeTitle = "Roses in Winter", start = 65.0, end = 80.0,
        quote = "Cut roses back hard before the frost.", title = "Pruning before frost", summary = "Prune roses early.")

    @After fun close() { notion.close(); readwise.close() }

    /** Connects [tool] with [key] as its tool screen does; the key field and message after. */
    private fun connect(tool: SnipExport.Tool, key: String): Pair<String, String> {
        val field = mutableStateOf(key)
        val message = mutableStateOf("")
        val busy = mutableStateOf(true)
        // SnipToolScreensConnect returns a suspend lambda, which is invoked here with the
        // runBlocking scope.
        runBlocking { SnipToolScreensConnect(tool, field, message, busy)(this) }
        // busy starts true and must be cleared when the connect ends, whether or not it succeeded.
        assertEquals(false, busy.value)
        return field.value to message.value
    }

    @Test
    fun aSnipSentToNotionAndReadwiseIsHeldByBoth() = runBlocking {
        // The key is padded with spaces, so a successful connect shows it is trimmed. The field is
        // emptied on success.
        assertEquals("" to "Connected to CompactCast Snips in Notes", connect(SnipExport.Tool.Notion, " ${NotionServer.KEY} "))
        // A second connect finds the database it made instead of making another.
        SnipExport.connectNotion(NotionServer.KEY)
        // Only one database object exists after two connects.
        assertEquals(1, notion.objects.count { it["object"]!!.jsonPrimitive.content == "database" })
        assertEquals("" to "Connected", connect(SnipExport.Tool.Readwise, ReadwiseServer.KEY))
        // connected lists the tools in this order, Notion before Readwise.
        assertEquals(listOf(SnipExport.Tool.Notion, SnipExport.Tool.Readwise), SnipExport.connected())

        // Sent as the snips list's send-everywhere does, through Actions.sendSnip.
        snips.all.value = listOf(snip)
        // The snip must be in the snips list, because the send marks it there with each tool it
        // reached, in order.
        sendSnipEverywhere(SnipExport.connected(), snip.id)
        assertEquals(listOf("notion", "readwise"), snips.all.value.single().sent)
        // The page is the last object the server stored.
        val page = notion.objects.last()
        val properties = page["properties"]!!.jsonObject
        // Reads the last value of a property's object, which holds its text, as plain text.
        fun text(name: String) = NotionServer.plain(properties[name]!!.jsonObject.values.last())
        assertEquals(listOf(snip.title, snip.quote, "Garden Hour", "Roses in Winter"), listOf("Snip", "Quote", "Show", "Episode").map(::text))
        // The page is filed under the database id that connect saved in the settings.
        assertEquals(settings.v.notionDatabase, page["parent"]!!.jsonObject["database_id"]!!.jsonPrimitive.content)
        val block = notion.blocks[page["id"]!!.jsonPrimitive.content]!!.single().jsonObject
        // The page's only block is a quote holding the summary.
        assertEquals(snip.summary, block["quote"]!!.jsonObject["rich_text"]!!.jsonArray[0].jsonObject["text"]!!.jsonObject["content"]!!.jsonPrimitive.content)
        val highlight = readwise.highlights.single()
        // The note joins the snip's title and its start: 65 s becomes "1:05".
        assertEquals(listOf(snip.quote, "Roses in Winter", "Garden Hour", "Pruning before frost — 1:05"),
            listOf("text", "title", "author", "note").map { highlight[it] })
    }

    @Test
    fun aWrongKeyIsReportedAndNothingIsSent() = runBlocking<Unit> {
        // A failed connect keeps the typed key in the field and shows the service's own error
        // message.
        assertEquals("ntn_wrong" to "Notion 401: API token is invalid.", connect(SnipExport.Tool.Notion, "ntn_wrong"))
        // Readwise is refused with the app's own message, not the service's.
        assertEquals("wrong" to "Readwise refused the snip", connect(SnipExport.Tool.Readwise, "wrong"))
        // Neither refused tool counts as connected.
        assertEquals(emptyList<SnipExport.Tool>(), SnipExport.connected())
        // A key revoked after connecting: the send fails with Readwise's answer and nothing is kept.
        settings.update { copy(readwiseKey = "revoked") }
        val sendError = assertThrows(IOException::class.java) {
            runBlocking { SnipExport.send(SnipExport.Tool.Readwise, snip, arrayListOf(snip)) }
        }
        // The send's IOException message starts with the service name and the 401 status.
        assertTrue(sendError.message!!.startsWith("Readwise 401"))
        // Nothing was stored by either service, and the failed Notion connect made no database.
        assertTrue(readwise.highlights.isEmpty() && notion.objects.none { it["object"]!!.jsonPrimitive.content == "database" })
    }

    @Test
    fun disconnectingOneToolKeepsTheOthers() = runBlocking {
        SnipExport.connectNotion(NotionServer.KEY)
        SnipExport.connectReadwise(ReadwiseServer.KEY)
        // Applies ActionsLambda25 for Notion to the settings values; as asserted below, this
        // disconnects Notion alone.
        settings.update { ActionsLambda25(SnipExport.Tool.Notion, 1)(this) as Settings.Values }
        assertEquals(listOf(SnipExport.Tool.Readwise), SnipExport.connected())
        // A disconnected tool has no detail.
        assertEquals(null, SnipExport.detail(SnipExport.Tool.Notion))
    }

    @Test
    fun obsidianWritesOneMarkdownNotePerEpisodeIntoThePickedFolder() = runBlocking {
        val folder = File(GalratorApp.app.cacheDir, "vault/Podcasts").apply { mkdirs() }
        // Registers the Folder provider under its authority, so DocumentsContract calls reach it.
        Robolectric.buildContentProvider(Folder::class.java).create(Folder.AUTHORITY)
        // The tree's document id is "primary:" followed by the folder's absolute path, which
        // Folder.file turns back into the path.
        SnipExport.connectObsidian(DocumentsContract.buildTreeDocumentUri(Folder.AUTHORITY, "primary:" + folder.path))
        // The saved folder name is the path part of that document id.
        assertEquals(folder.path, settings.v.obsidianFolderName)
        // The later snip starts at 3725 s, which is 1 h 2 min 5 s and shows as "1:02:05".
        val later = snip.copy(id = "s2", start = 3725.0, title = "Mulch", quote = "Then mulch.", summary = "")
        SnipExport.send(SnipExport.Tool.Obsidian, snip, arrayListOf(later, snip))
        // The list is given out of start order, and the second send rewrites the same note, so
        // exactly one file remains with the snips sorted by start.
        SnipExport.send(SnipExport.Tool.Obsidian, later, arrayListOf(later, snip))
        val note = folder.listFiles()!!.single()
        // The note is named after the show and the episode, joined by " - ".
        assertEquals("Garden Hour - Roses in Winter.md", note.name)
        // The note has front matter, an episode heading, then one section per snip; the section
        // with an empty summary ends at its quote.
        assertEquals("""
            ---
            show: "Garden Hour"
            episode: "Roses in Winter"
            source: CompactCast
            ---

            # Roses in Winter

            *Garden Hour*

            ## Pruning before frost (1:05)

            > Cut roses back hard before the frost.

            Prune roses early.

            ## Mulch (1:02:05)

            > Then mulch.
            """.trimIndent(), note.readText().trimEnd())
    }

    /**
     * A folder tree as the storage access framework serves it: children listed, documents
     * created (DocumentsContract's create call) and opened; document ids are "primary:" + path.
     */
    class Folder : ContentProvider() {
        /**
         * Takes everything after the first colon as the path, so "primary:/a/b" becomes the file
         * /a/b.
         */
        private fun file(uri: Uri) = File(DocumentsContract.getDocumentId(uri).substringAfter(':'))

        override fun onCreate() = true
        /**
         * Each child of the folder becomes a row. The document id column gets "primary:" plus the
         * child's path, and every other requested column gets its name; a projection must be
         * given.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(projection!!).also { c ->
                file(uri).listFiles()!!.forEach { f -> c.addRow(projection.map { if (it == Document.COLUMN_DOCUMENT_ID) "primary:" + f.path else f.name }) }
            }
        /**
         * Serves any method as a create: it reads the parent uri from "uri", makes an empty file
         * with the given display name, and returns the new document's uri under "uri".
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            val parent = BundleCompat.getParcelable(extras!!, "uri", Uri::class.java)!!
            val made = File(file(parent), extras.getString(Document.COLUMN_DISPLAY_NAME)!!).apply { createNewFile() }
            return Bundle().apply { putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, "primary:" + made.path)) }
        }
        /**
         * parseMode turns the mode string, such as "w" or "rwt", into the flags the file is opened
         * with.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
        /**
         * Type, insert, delete and update just give null or 0.
         */
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        /**
         * The same authority has to be used when registering the provider and when building the
         * tree uri.
         */
        companion object { const val AUTHORITY = "test.vault" }
    }
}
