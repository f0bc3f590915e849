/*
 * Stand-in for Readwise's API (readwise.io/api/v2), not app code: GET auth/ answers 204 for a live
 * token and 401 {"detail": "Invalid token."} for any other, as the real one does; POST highlights/
 * keeps each highlight (a blank text is refused with 400) in a book found or made by title, author
 * and source_url, and answers the books it touched; GET highlights/ lists what it keeps. Shaped on
 * the app's edit/SnipExport.kt (connectReadwise and send's Readwise branch).
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class ReadwiseServer : Server("readwise.io") {
    /** A kept highlight: its id, its book's id, and the fields as posted. */
    class Highlight(val id: Int, val book: Int, val fields: JsonObject) {
        /** A posted field's text. */
        operator fun get(name: String): String? = fields[name]?.jsonPrimitive?.contentOrNull
    }

    /** The access token accepted ("Authorization: Token ..."). */
    @Volatile var key = KEY

    /** Every highlight kept, in the order posted. */
    val highlights = CopyOnWriteArrayList<Highlight>()

    /** The books: title, author, source_url, category and source, by id (1-based index). */
    private val books = CopyOnWriteArrayList<List<String?>>()

    init {
        on("/api/v2/") { ex ->
            val path = ex.requestURI.path.removePrefix("/api/v2/").trimEnd('/')
            when {
                ex.requestHeaders.getFirst("Authorization") != "Token $key" -> reply(ex, 401, "{\"detail\":\"Invalid token.\"}")
                path == "auth" && ex.requestMethod == "GET" -> reply(ex, 204, "")
                path == "highlights" && ex.requestMethod == "GET" -> reply(ex, 200, buildJsonObject {
                    put("count", highlights.size); put("next", null as String?); put("previous", null as String?)
                    put("results", JsonArray(highlights.map { h ->
                        JsonObject(h.fields + mapOf("id" to JsonPrimitive(h.id), "book_id" to JsonPrimitive(h.book)))
                    }))
                }.toString())
                path == "highlights" && ex.requestMethod == "POST" -> post(ex)
                else -> reply(ex, 404, "{\"detail\":\"Not found.\"}")
            }
        }
    }

    private fun post(ex: HttpExchange): Unit = synchronized(books) {
        val given = ((Json.parseToJsonElement(body(ex).decodeToString()) as? JsonObject)?.get("highlights") as? JsonArray)
            .orEmpty().map { it as JsonObject }
        // Each highlight needs a text; errors are listed per highlight, as the real API does.
        if (given.isEmpty() || given.any { it["text"]?.jsonPrimitive?.contentOrNull.isNullOrBlank() }) {
            return reply(ex, 400, buildJsonObject {
                put("highlights", buildJsonArray {
                    given.forEach { h ->
                        add(if (h["text"]?.jsonPrimitive?.contentOrNull.isNullOrBlank())
                            buildJsonObject { putJsonArray("text") { add("This field may not be blank.") } } else JsonObject(emptyMap()))
                    }
                    if (given.isEmpty()) add(buildJsonObject { putJsonArray("non_field_errors") { add("This list may not be empty.") } })
                })
            }.toString())
        }
        val touched = linkedMapOf<Int, MutableList<Int>>()
        for (h in given) {
            fun f(name: String) = h[name]?.jsonPrimitive?.contentOrNull
            val book = listOf(f("title") ?: "Quotes", f("author"), f("source_url"), f("category") ?: "books", f("source_type"))
            val bookId = books.indexOfFirst { it.take(3) == book.take(3) }.let { if (it >= 0) it + 1 else { books += book; books.size } }
            // The same text in the same book updates the highlight instead of adding another.
            val same = highlights.indexOfFirst { it.book == bookId && it["text"] == f("text") }
            val kept = Highlight(if (same >= 0) highlights[same].id else highlights.size + 1, bookId, h)
            if (same >= 0) highlights[same] = kept else highlights += kept
            touched.getOrPut(bookId) { mutableListOf() } += kept.id
        }
        reply(ex, 200, JsonArray(touched.map { (id, changed) ->
            val (title, author, url, category, source) = books[id - 1]
            buildJsonObject {
                put("id", id); put("title", title); put("author", author); put("category", category); put("source", source)
                put("num_highlights", highlights.count { it.book == id }); put("source_url", url)
                put("highlights_url", "https://readwise.io/bookreview/$id")
                put("modified_highlights", JsonArray(changed.map { JsonPrimitive(it) as JsonElement }))
            }
        }).toString())
    }

    companion object {
        /** The token this stand-in accepts unless a test sets another. */
        const val KEY = "rw-standin-0000000000000000000000000000000000000000"
    }
}
