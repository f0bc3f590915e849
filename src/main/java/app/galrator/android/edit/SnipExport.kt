/*
 * Exports podcast snips to three tools and keeps what each one needs in the app settings. The
 * connect functions set up a destination once and save its key, id or folder: Notion finds or
 * creates a database through the search and databases endpoints, Readwise checks the key, and
 * Obsidian keeps a lasting grant on a picked folder tree. send later reads those settings back on
 * the IO dispatcher and writes a Notion page, posts a Readwise highlight, or rewrites one markdown
 * file per episode. isConnected and detail read the same settings, so the settings screen agrees
 * with what send will accept. Every network call goes through http, and every failure surfaces as
 * an IOException carrying a resource string or the server's message.
 */
package app.galrator.android.edit

import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract

import app.galrator.android.GalratorApp
import app.galrator.android.Words
import app.galrator.android.model.Snip
import app.galrator.android.model.TimeFormat
import app.kompakt.podcasts.R

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Sends snips to Notion, Readwise or an Obsidian folder, and connects each tool.
 */
object SnipExport {

    /**
     * The order of the entries is the order in which connected() returns them. [id] is what a
     * snip's sent list and the tool screen's route hold; [labelRes] names the tool.
     */
    enum class Tool(val id: String, val labelRes: Int) {
        Notion("notion", R.string.snips_tool_notion),
        Readwise("readwise", R.string.snips_tool_readwise),
        Obsidian("obsidian", R.string.snips_tool_obsidian);

        /** The tool's name as shown. */
        val label: String get() = Words.of(labelRes)
    }

    /** A string from the app's resources, or the built-in English text while they are not loaded. */
    private fun string(id: Int, vararg args: Any): String {
        // With resources null, the id is mapped to a name and looked up in the English table; a
        // name with no entry yields an empty template.
        val resources = Words.resources
        return if (resources == null) {
            Words.English.format(args, Words.English.strings[Words.English.names[id]] ?: "")
        } else if (args.isEmpty()) {
            // With no arguments, getString is used directly so the text is not run through format
            // handling.
            resources.getString(id)
        } else {
            resources.getString(id, *args)
        }
    }

    /** Keeps the grant on the picked folder and names the folder after its path in the tree. */
    fun connectObsidian(tree: Uri) {
        // The persistable read and write grant lets send open the stored tree URI again after the
        // app restarts.
        GalratorApp.app.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // substringAfter keeps the path after the volume prefix, e.g. primary:Notes/Podcasts gives
        // Notes/Podcasts, while primary: alone gives a blank name and falls back to the generic
        // folder label.
        val id = Uri.decode(DocumentsContract.getTreeDocumentId(tree))
        val name = id.substringAfter(':').ifBlank { string(R.string.snips_folder) }
        GalratorApp.settings.update { copy(obsidianFolder = tree.toString(), obsidianFolderName = name) }
    }

    /** Which tools are connected. */
    fun connected(): List<Tool> = Tool.entries.filter { isConnected(it) }

    /**
     * Notion needs both the key and the database id because sendNotion posts into that database;
     * the other tools need only their single setting.
     */
    fun isConnected(t: Tool): Boolean {
        val v = GalratorApp.settings.v
        return when (t) {
            Tool.Notion -> v.notionKey.isNotBlank() && v.notionDatabase.isNotBlank()
            Tool.Readwise -> v.readwiseKey.isNotBlank()
            Tool.Obsidian -> v.obsidianFolder.isNotBlank()
        }
    }

    /** What the settings line reads: the database, the chosen folder, or that a tool is connected. Null: still off. */
    fun detail(t: Tool): String? {
        val v = GalratorApp.settings.v
        val detail = when (t) {
            Tool.Obsidian -> v.obsidianFolderName.ifBlank { null }
            Tool.Notion -> v.notionDatabaseName.ifBlank { null }
            Tool.Readwise -> if (isConnected(t)) string(R.string.snips_connected) else null
        }
        // takeIf drops a leftover stored name unless isConnected also holds, so a cleared key
        // shows the tool as off even if its name remains.
        return detail?.takeIf { isConnected(t) }
    }

    /** One request with an optional JSON body; status + body string out. */
    @Throws(IOException::class)
    fun http(url: String, method: String, headers: Map<String, String>, body: JsonObject?): Pair<Int, String> {
        // Connect timeout is 30 s and read timeout 60 s; every header is set before the body is
        // written, because properties can't be changed once output starts.
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 30_000
            readTimeout = 60_000
            headers.forEach { (k, v) -> setRequestProperty(k, v) }
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                // toByteArray encodes as UTF-8 by default, matching the application/json content
                // type.
                outputStream.use { it.write(body.toString().toByteArray()) }
            }
        }
        val status = conn.responseCode
        // Non-2xx statuses are read from errorStream, which may be null; that yields an empty
        // string, so callers always receive the status.
        val text = (if (status in 200..299) conn.inputStream else conn.errorStream)
            ?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
        return status to text
    }

    /**
     * Each Notion path is appended to this base, e.g. search becomes the v1/search endpoint.
     */
    private const val NOTION = "https://api.notion.com/v1/"
    /**
     * Sent as the Notion-Version header on every call, so responses keep the shape the parsing
     * here reads.
     */
    private const val NOTION_VERSION = "2022-06-28"

    @Throws(IOException::class)
    fun notion(path: String, body: JsonObject?, token: String): JsonObject {
        // A blank token fails before any network call with the connect-Notion message.
        if (token.isBlank()) throw IOException(string(R.string.snips_connect_notion))
        // Always a POST; the 2xx body is parsed and returned as one JSON object.
        val (status, text) = http(
            NOTION + path, "POST",
            mapOf("Authorization" to "Bearer $token", "Notion-Version" to NOTION_VERSION),
            body,
        )
        if (status !in 200..299) throw problem(status, "Notion", text)
        return Json.parseToJsonElement(text).jsonObject
    }

    fun problem(status: Int, tool: String, text: String): IOException {
        // A top-level message wins, then error.message as in {"error":{"message":"bad"}}; a body
        // that isn't JSON or has neither falls back to its first 200 characters, giving e.g.
        // "Notion 401: bad".
        val message = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
            ?.let { it["message"]?.jsonPrimitive?.content ?: (it["error"] as? JsonObject)?.get("message")?.jsonPrimitive?.content }
            ?: text.take(200)
        return IOException("$tool $status: $message")
    }

    /** The plain text of a Notion rich-text array; empty for anything else. */
    private fun plain(element: JsonElement?): String =
        (element as? JsonArray)?.joinToString("") { it.jsonObject["plain_text"]?.jsonPrimitive?.content.orEmpty() } ?: ""

    /** ISO-8601 in UTC. */
    fun iso(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(millis))

    /** Names a snips database may carry in Notion; the first is the one created. */
    val SNIPS_DATABASES = listOf("CompactCast Snips", "Compact Casts Snips", "Compactcast Snips", "Seashell Snips", "Galrator Snips")

    /** YAML front matter plus one heading per snip. */
    fun markdown(snips: List<Snip>): String {
        // A value as a YAML double-quoted scalar.
        fun yaml(value: String): String =
            "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ") + "\""

        // first() throws on an empty list; send never passes one. Show and episode titles come
        // from the first snip as passed, before sorting.
        val first = snips.first()
        val out = StringBuilder()
        // Front matter values go through yaml so titles with quotes, backslashes or newlines stay
        // one valid scalar; the headings below use the raw titles.
        out.append("---\n")
            .append("show: ").append(yaml(first.showTitle)).append('\n')
            .append("episode: ").append(yaml(first.episodeTitle)).append('\n')
            .append("source: CompactCast\n")
            .append("---\n\n")
        out.append("# ").append(first.episodeTitle).append("\n\n")
            .append("*").append(first.showTitle).append("*\n")
        // Sorting by start makes the note read in episode order; sortedBy is stable, so equal
        // starts keep their input order.
        snips.sortedBy { it.start }.forEach { s ->
            out.append("\n## ").append(s.title).append(" (").append(TimeFormat.format(s.start)).append(")\n\n")
            // A blank quote or summary is left out, leaving just the heading for that snip.
            if (s.quote.isNotBlank()) out.append("> ").append(s.quote).append("\n\n")
            if (s.summary.isNotBlank()) out.append(s.summary).append('\n')
        }
        return out.toString()
    }

    /**
     * Connects Notion: `key` comes in unverified; a database already named one of
     * [SNIPS_DATABASES] is reused, else one is made on the first page found;
     * returns the name shown in settings.
     */
    suspend fun connectNotion(key: String): String = withContext(Dispatchers.IO) {
        // The trimmed token is the one saved, so pasted whitespace never reaches later
        // Authorization headers.
        val token = key.trim()
        val snipsNames = SNIPS_DATABASES
        // The search asks for databases matching Snips, but only a title exactly equal to an entry
        // in SNIPS_DATABASES is reused, so one named Snips Archive is ignored.
        val search = notion("search", buildJsonObject {
            put("query", "Snips"); putJsonObject("filter") { put("property", "object"); put("value", "database") }
        }, token)
        val existing = (search["results"] as? JsonArray)?.map { it.jsonObject }?.firstOrNull { d ->
            snipsNames.contains(plain(d["title"]))
        }
        val (id, name) = if (existing != null) {
            existing["id"]!!.jsonPrimitive.content to plain(existing["title"])
        } else {
            // With no match, the first of up to ten pages the integration can see becomes the
            // parent; if none is visible, connecting fails with the no-pages message.
            val pages = notion("search", buildJsonObject { putJsonObject("filter") { put("property", "object"); put("value", "page") }; put("page_size", 10) }, token)
            val parent = (pages["results"] as? JsonArray)?.firstOrNull()
                ?: throw java.io.IOException(string(R.string.snips_notion_no_pages))
            val parentObj = parent.jsonObject
            // A page's title is its property of type title; a missing or blank one falls back to a
            // generic label used only in the settings text.
            val parentTitle = (parentObj["properties"] as? JsonObject)?.values?.map { it.jsonObject }
                ?.firstOrNull { it["type"]?.jsonPrimitive?.content == "title" }?.let { plain(it["title"]) }?.takeIf { it.isNotBlank() }
                ?: string(R.string.snips_notion_your_page)
            // The new database gets exactly the columns sendNotion fills: Snip as title, four
            // rich-text columns, Timestamp as a number and two dates; names and types must stay in
            // step with sendNotion.
            val created = notion("databases", buildJsonObject {
                putJsonObject("parent") { put("type", "page_id"); put("page_id", parentObj["id"]!!.jsonPrimitive.content) }
                // Created under the first name in SNIPS_DATABASES, so a later connect finds it
                // again through the search.
                putJsonArray("title") { addJsonObject { put("type", "text"); putJsonObject("text") { put("content", snipsNames.first()) } } }
                putJsonObject("properties") {
                    putJsonObject("Snip") { putJsonObject("title") {} }
                    putJsonObject("Show") { putJsonObject("rich_text") {} }
                    putJsonObject("Episode") { putJsonObject("rich_text") {} }
                    putJsonObject("Quote") { putJsonObject("rich_text") {} }
                    putJsonObject("Note") { putJsonObject("rich_text") {} }
                    putJsonObject("Timestamp") { putJsonObject("number") {} }
                    putJsonObject("Started") { putJsonObject("date") {} }
                    putJsonObject("Saved") { putJsonObject("date") {} }
                }
            }, token)
            created["id"]!!.jsonPrimitive.content to string(R.string.snips_notion_database_in_page, snipsNames.first(), parentTitle)
        }
        // Settings are written only after every call succeeded, so any exception above leaves the
        // previous connection in place.
        GalratorApp.settings.update { copy(notionKey = token, notionDatabase = id, notionDatabaseName = name) }
        name
    }

    /**
     * Connects Readwise: `token` comes in as typed and is checked with Readwise
     * (204 only for a live key); saved on success.
     */
    suspend fun connectReadwise(token: String) {
        withContext(Dispatchers.IO) {
            val key = token.trim()
            // Only status 204 counts as a live key; any other answer, including other 2xx codes,
            // throws the refused message and nothing is saved.
            val (status, _) = http("https://readwise.io/api/v2/auth/", "GET",
                mapOf("Authorization" to "Token $key"), null)
            if (status != 204) throw java.io.IOException(string(R.string.snips_readwise_refused))
            GalratorApp.settings.update { copy(readwiseKey = key) }
        }
    }

    /** A rich-text value holding the given text. */
    fun text(s: String): JsonObject = buildJsonObject {
        putJsonArray("rich_text") { addJsonObject { put("type", "text"); putJsonObject("text") { put("content", s) } } }
    }

    private fun sendNotion(snip: Snip) {
        // The database id and key are read from settings at send time, so they follow whatever
        // connectNotion last stored.
        val database = GalratorApp.settings.v.notionDatabase
        if (database.isBlank()) throw java.io.IOException(string(R.string.snips_connect_notion))
        notion("pages", buildJsonObject {
            putJsonObject("parent") { put("database_id", database) }
            putJsonObject("properties") {
                // These property names and value kinds must match the columns connectNotion
                // creates.
                putJsonObject("Snip") { putJsonArray("title") { addJsonObject { put("type", "text"); putJsonObject("text") { put("content", snip.title) } } } }
                put("Show", text(snip.showTitle)); put("Episode", text(snip.episodeTitle)); put("Note", text(snip.note))
                // Started holds the episode's air time and Saved the save time, both as UTC
                // strings from iso, e.g. 0 millis gives 1970-01-01T00:00:00Z.
                putJsonObject("Started") { putJsonObject("date") { put("start", iso(snip.episodeAired)) } }
                putJsonObject("Saved") { putJsonObject("date") { put("start", iso(snip.createdAt)) } }
                // Timestamp is the raw start value written as a number.
                putJsonObject("Timestamp") { put("number", snip.start) }
                put("Quote", text(snip.quote))
            }
            // The summary goes onto the page as a quote block.
            putJsonArray("children") {
                val s = snip.summary
                // A blank summary sends an empty children array, so the page carries properties
                // only.
                if (s.isNotBlank()) {
                    addJsonObject { put("object", "block"); put("type", "quote"); put("quote", text(s)) }
                }
            }
        }, GalratorApp.settings.v.notionKey)
    }

    /** Sends a snip; a failure is an IOException. */
    suspend fun send(t: Tool, snip: Snip, episodeSnips: ArrayList<Snip>) {
        // The explicit Unit type lets the when branches end in different expression types.
        withContext<Unit>(Dispatchers.IO) {
            when (t) {
                Tool.Obsidian -> {
                    // One markdown file per episode in the picked folder, found again by its name.
                    val notes = episodeSnips.takeIf { it.isNotEmpty() } ?: listOf(snip)
                    val tree = GalratorApp.settings.v.obsidianFolder
                    if (tree.isBlank()) throw java.io.IOException(string(R.string.snips_choose_obsidian_folder))
                    val folder = Uri.parse(tree)
                    val first = notes.first()
                    val resolver = GalratorApp.app.contentResolver
                    // Children are listed and created under the tree's root document, so notes
                    // land directly in the picked folder.
                    val parent = DocumentsContract.getTreeDocumentId(folder)
                    // Path and markup characters become spaces, then the name is trimmed and cut
                    // to 150 characters before .md, e.g. Show: Name - Ep #1 becomes "Show  Name -
                    // Ep  1.md".
                    val name = "${first.showTitle} - ${first.episodeTitle}"
                        .replace("""[/\\:*?"<>|#^\[\]]""".toRegex(), " ")
                        .trim().take(150) + ".md"
                    // A null cursor gives null; otherwise the first child whose display name
                    // equals the computed name is used.
                    val existing = resolver
                        .query(DocumentsContract.buildChildDocumentsUriUsingTree(folder, parent),
                               arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                       DocumentsContract.Document.COLUMN_DISPLAY_NAME),
                               null, null, null)
                        ?.use { c ->
                            var id: Uri? = null
                            while (c.moveToNext()) {
                                // Columns 1 and 0 follow the projection order: display name, then
                                // document id.
                                if (c.getString(1) == name) {
                                    id = DocumentsContract.buildDocumentUriUsingTree(folder, c.getString(0))
                                    break
                                }
                            }
                            id
                        }
                    // Reusing the file found by name keeps one note per episode instead of
                    // creating a new file on each send.
                    val doc = existing
                        ?: DocumentsContract.createDocument(resolver,
                            DocumentsContract.buildDocumentUriUsingTree(folder, parent),
                            "application/octet-stream", name)
                        ?: throw java.io.IOException(string(R.string.snips_obsidian_couldnt_create))
                    // Mode wt truncates, so the whole markdown for all notes replaces earlier
                    // content, dropping snips no longer in the list.
                    val out = resolver.openOutputStream(doc, "wt")
                        ?: throw java.io.IOException(string(R.string.snips_obsidian_couldnt_write))
                    out.use { it.write(markdown(notes).toByteArray()) }
                }
                Tool.Notion -> sendNotion(snip)
                Tool.Readwise -> {
                    // One highlight, with the episode as its book.
                    val key = GalratorApp.settings.v.readwiseKey
                    if (key.isBlank()) throw java.io.IOException(string(R.string.snips_connect_readwise))
                    val (status, body) = http("https://readwise.io/api/v2/highlights/", "POST",
                        mapOf("Authorization" to "Token $key"),
                        buildJsonObject {
                            putJsonArray("highlights") {
                                addJsonObject {
                                    // The highlight text falls back from quote to note to title,
                                    // so it is empty only if all three are blank.
                                    put("text", snip.quote.ifBlank { snip.note.ifBlank { snip.title } })
                                    put("title", snip.episodeTitle)
                                    put("author", snip.showTitle)
                                    put("source_type", "compactcast")
                                    put("category", "podcasts")
                                    put("highlighted_at", iso(snip.createdAt))
                                    // The note pairs the snip's title with its formatted start,
                                    // e.g. Key idea — followed by that start value.
                                    put("note", "${snip.title} — ${TimeFormat.format(snip.start)}")
                                }
                            }
                        })
                    // Any non-2xx answer becomes an IOException through problem, carrying
                    // Readwise's message or the first 200 characters of the body.
                    if (status !in 200..299) throw problem(status, "Readwise", body)
                }
            }
        }
    }
}
