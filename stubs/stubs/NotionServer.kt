/*
 * Stand-in for Notion's API (api.notion.com/v1), not app code: a workspace of pages shared with
 * the integration, where POST search finds databases and pages by title (filter by object,
 * page_size), POST databases makes a database under a page with the posted columns, and POST pages
 * adds a row to a database, checked against its columns; it keeps all it is given and lists it back
 * through search (and [objects], [blocks] for tests). A wrong token gets 401 unauthorized, a
 * missing Notion-Version 400 missing_version, an unknown parent 404 object_not_found, a property
 * the database lacks 400 validation_error. Shaped on the app's edit/SnipExport.kt (notion,
 * connectNotion, sendNotion, problem).
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class NotionServer(shared: List<String> = listOf("Notes")) : Server("api.notion.com") {
    /** The integration token accepted as the Bearer token. */
    @Volatile var key = KEY

    /** Every database and page the integration can see, in the order they were made. */
    val objects = CopyOnWriteArrayList<JsonObject>()

    /** The blocks (children) posted with each page, by page id. */
    val blocks = ConcurrentHashMap<String, JsonArray>()

    /** Every request body received, with its path. */
    val received = CopyOnWriteArrayList<Pair<String, JsonObject>>()

    init {
        shared.forEach { share(it) }
        on("/v1/") { ex ->
            val path = ex.requestURI.path.removePrefix("/v1/").trimEnd('/')
            when {
                ex.requestHeaders.getFirst("Authorization") != "Bearer $key" -> fail(ex, 401, "unauthorized", "API token is invalid.")
                ex.requestHeaders.getFirst("Notion-Version") == null -> fail(ex, 400, "missing_version",
                    "Notion-Version header failed validation: Notion-Version header should be defined, instead was `undefined`.")
                ex.requestMethod != "POST" || path !in setOf("search", "databases", "pages") ->
                    fail(ex, 400, "invalid_request_url", "Invalid request URL.")
                else -> {
                    val body = Json.parseToJsonElement(body(ex).decodeToString().ifBlank { "{}" }) as JsonObject
                    received += path to body
                    when (path) {
                        "search" -> search(ex, body)
                        "databases" -> database(ex, body)
                        else -> page(ex, body)
                    }
                }
            }
        }
    }

    /** Shares a new top-level page titled [title] with the integration; its id. */
    fun share(title: String): String = made("page", buildJsonObject {
        putJsonObject("parent") { put("type", "workspace"); put("workspace", true) }
        putJsonObject("properties") { put("title", buildJsonObject { put("id", "title"); put("type", "title"); put("title", rich(title)) }) }
    })

    /** The title of a database or page. */
    fun title(o: JsonObject): String = plain(if (o["object"]?.jsonPrimitive?.content == "database") o["title"]
        else (o["properties"] as? JsonObject)?.values?.map { it as JsonObject }
            ?.firstOrNull { it["type"]?.jsonPrimitive?.content == "title" }?.get("title"))

    private fun search(ex: HttpExchange, body: JsonObject) {
        val query = body["query"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val kind = ((body["filter"] as? JsonObject)?.get("value"))?.jsonPrimitive?.contentOrNull
        val size = body["page_size"]?.jsonPrimitive?.contentOrNull?.toIntOrNull()?.coerceIn(1, 100) ?: 100
        val found = objects.reversed().filter { o ->
            (kind == null || o["object"]?.jsonPrimitive?.content == kind) && title(o).contains(query, ignoreCase = true)
        }
        reply(ex, 200, buildJsonObject {
            put("object", "list"); put("results", JsonArray(found.take(size)))
            put("next_cursor", null as String?); put("has_more", found.size > size)
            put("type", "page_or_database"); putJsonObject("page_or_database") {}
        }.toString())
    }

    private fun database(ex: HttpExchange, body: JsonObject) {
        val parent = (body["parent"] as? JsonObject)?.get("page_id")?.jsonPrimitive?.contentOrNull.orEmpty()
        val columns = body["properties"] as? JsonObject ?: JsonObject(emptyMap())
        if (find(parent, "page") == null) return missing(ex, "page", parent)
        if (columns.values.count { "title" in (it as JsonObject) } != 1) {
            return fail(ex, 400, "validation_error", "body failed validation: exactly one property must be of type title.")
        }
        val id = made("database", buildJsonObject {
            putJsonObject("parent") { put("type", "page_id"); put("page_id", parent) }
            put("title", filled(body["title"])); putJsonArray("description") {}
            put("is_inline", false)
            put("properties", JsonObject(columns.mapValues { (name, value) ->
                val type = (value as JsonObject).keys.first()
                buildJsonObject { put("id", UUID.randomUUID().toString().take(4)); put("name", name); put("type", type); put(type, value[type]!!) }
            }))
        })
        reply(ex, 200, find(id, "database").toString())
    }

    private fun page(ex: HttpExchange, body: JsonObject) {
        val parent = body["parent"] as? JsonObject ?: JsonObject(emptyMap())
        val db = parent["database_id"]?.jsonPrimitive?.contentOrNull
        val columns = db?.let { find(it, "database") ?: return missing(ex, "database", it) }?.get("properties") as? JsonObject
        val pageParent = parent["page_id"]?.jsonPrimitive?.contentOrNull
        if (db == null && (pageParent == null || find(pageParent, "page") == null)) return missing(ex, "page", pageParent.orEmpty())
        val given = body["properties"] as? JsonObject ?: JsonObject(emptyMap())
        val properties = mutableMapOf<String, JsonElement>()
        for ((name, value) in given) {
            val type = if (columns == null) "title" else (columns[name] as? JsonObject)?.get("type")?.jsonPrimitive?.content
                ?: return fail(ex, 400, "validation_error", "$name is not a property that exists.")
            val sent = (value as JsonObject)[type] ?: return fail(ex, 400, "validation_error", "$name is expected to be $type.")
            properties[name] = buildJsonObject {
                put("id", (columns?.get(name) as? JsonObject)?.get("id") ?: JsonPrimitive("title")); put("type", type)
                put(type, if (type == "title" || type == "rich_text") filled(sent) else sent)
            }
        }
        val id = made("page", buildJsonObject {
            put("parent", if (db != null) buildJsonObject { put("type", "database_id"); put("database_id", db) }
                else buildJsonObject { put("type", "page_id"); put("page_id", pageParent) })
            put("properties", JsonObject(properties))
        })
        blocks[id] = body["children"] as? JsonArray ?: JsonArray(emptyList())
        reply(ex, 200, find(id, "page").toString())
    }

    /** Keeps a new object of [kind] with [fields] plus its id, times and url; its id. */
    private fun made(kind: String, fields: JsonObject): String {
        val id = UUID.randomUUID().toString()
        val now = Instant.now().toString()
        objects += JsonObject(mapOf("object" to JsonPrimitive(kind), "id" to JsonPrimitive(id),
            "created_time" to JsonPrimitive(now), "last_edited_time" to JsonPrimitive(now), "archived" to JsonPrimitive(false),
            "url" to JsonPrimitive("https://www.notion.so/" + id.replace("-", ""))) + fields)
        return id
    }

    private fun find(id: String, kind: String): JsonObject? = objects.firstOrNull {
        it["object"]?.jsonPrimitive?.content == kind && it["id"]?.jsonPrimitive?.content?.replace("-", "") == id.replace("-", "")
    }

    private fun missing(ex: HttpExchange, kind: String, id: String) = fail(ex, 404, "object_not_found",
        "Could not find $kind with ID: $id. Make sure the relevant pages and databases are shared with your integration.")

    private fun fail(ex: HttpExchange, status: Int, code: String, message: String) = reply(ex, status, buildJsonObject {
        put("object", "error"); put("status", status); put("code", code); put("message", message)
        put("request_id", UUID.randomUUID().toString())
    }.toString())

    companion object {
        /** The token this stand-in accepts unless a test sets another. */
        const val KEY = "ntn_standin000000000000000000000000000000000000"

        /** A rich-text array holding [text]. */
        fun rich(text: String): JsonArray = filled(JsonArray(listOf(buildJsonObject {
            put("type", "text"); putJsonObject("text") { put("content", text) }
        })))

        /** Posted rich text with its plain_text (and href) filled in, as Notion answers it. */
        fun filled(posted: JsonElement?): JsonArray = JsonArray((posted as? JsonArray).orEmpty().map { item ->
            val o = item as JsonObject
            val text = ((o["text"] as? JsonObject)?.get("content"))?.jsonPrimitive?.contentOrNull.orEmpty()
            JsonObject(o + mapOf("plain_text" to JsonPrimitive(text), "href" to JsonPrimitive(null as String?)))
        })

        /** The plain text of a rich-text array. */
        fun plain(rich: JsonElement?): String =
            (rich as? JsonArray).orEmpty().joinToString("") { (it as JsonObject)["plain_text"]?.jsonPrimitive?.contentOrNull.orEmpty() }
    }
}
