/*
 * Stand-in for Google's Gemini API (generativelanguage.googleapis.com/v1beta), not app code: the
 * models list and generateContent, whose answer [ModelAnswers] writes from the prompt in the
 * request; the free per-minute and per-day limits answered as 429 RESOURCE_EXHAUSTED with
 * QuotaFailure and RetryInfo details; a wrong key refused with 400 "API key not valid", a missing
 * one with 403; an unknown model with 404. Shaped on the app's edit/Gemini.kt (request, generate,
 * error), GeminiLoadModels.kt and GeminiAnswerChain.kt.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class GeminiServer : Server("generativelanguage.googleapis.com") {
    /** A model the API offers: its id, display name and methods. */
    class Model(val id: String, val name: String, val methods: List<String> = listOf("generateContent", "countTokens"))

    /** The key accepted in x-goog-api-key (or ?key=). */
    @Volatile var key = KEY

    /** The models offered; tests may change the list. */
    val models = CopyOnWriteArrayList(listOf(
        Model("gemini-3.8-flash", "Gemini 3.8 Flash"), Model("gemini-3.6-flash", "Gemini 3.6 Flash"),
        Model("gemini-3.5-flash-lite", "Gemini 3.5 Flash-Lite"), Model("gemini-3.1-flash-lite", "Gemini 3.1 Flash-Lite"),
        Model("gemini-2.5-flash", "Gemini 2.5 Flash"), Model("text-embedding-004", "Text Embedding 004", listOf("embedContent")),
    ))

    /** Requests each model takes per minute (of [minuteMillis]) and per Pacific day before a 429. */
    @Volatile var perMinute = 10
    @Volatile var perDay = 250
    @Volatile var minuteMillis = 60_000L

    /** Per-model limits that differ from the defaults: model id to (per minute, per day). */
    val limits = ConcurrentHashMap<String, Pair<Int, Int>>()

    /** Models that refuse a response schema, or a thinking level, with a 400. */
    val noSchema: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val noThinking: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Every generateContent request received: the model asked and the request body. */
    val received = CopyOnWriteArrayList<Pair<String, JsonObject>>()

    /** How many times the models list was asked for. */
    val listed = AtomicInteger()

    /** When each model answered, for the limits. */
    private val answered = ConcurrentHashMap<String, MutableList<Long>>()

    init {
        on("/v1beta/models") { ex ->
            val given = ex.requestHeaders.getFirst("x-goog-api-key") ?: query(ex)["key"]
            val path = ex.requestURI.path
            when {
                given == null -> fail(ex, 403, "PERMISSION_DENIED", "Method doesn't allow unregistered callers (callers without " +
                    "established identity). Please use API Key or other form of API consumer identity to call this API.")
                given != key -> fail(ex, 400, "INVALID_ARGUMENT", "API key not valid. Please pass a valid API key.")
                path == "/v1beta/models" && ex.requestMethod == "GET" -> list(ex)
                path.endsWith(":generateContent") && ex.requestMethod == "POST" ->
                    generate(ex, path.removePrefix("/v1beta/models/").removeSuffix(":generateContent"))
                else -> fail(ex, 404, "NOT_FOUND", "Requested entity was not found.")
            }
        }
    }

    private fun list(ex: HttpExchange) {
        listed.incrementAndGet()
        val size = query(ex)["pageSize"]?.toIntOrNull() ?: 50
        val from = query(ex)["pageToken"]?.toIntOrNull() ?: 0
        reply(ex, 200, buildJsonObject {
            putJsonArray("models") {
                models.drop(from).take(size).forEach { m ->
                    addJsonObject {
                        put("name", "models/${m.id}"); put("displayName", m.name)
                        putJsonArray("supportedGenerationMethods") { m.methods.forEach { add(it) } }
                    }
                }
            }
            if (from + size < models.size) put("nextPageToken", (from + size).toString())
        }.toString())
    }

    private fun generate(ex: HttpExchange, model: String) {
        val body = Json.parseToJsonElement(body(ex).decodeToString()).jsonObject
        val config = body["generationConfig"] as? JsonObject ?: JsonObject(emptyMap())
        fun texts(content: Any?) = ((content as? JsonObject)?.get("parts") as? JsonArray).orEmpty()
            .mapNotNull { (it as? JsonObject)?.get("text")?.jsonPrimitive?.contentOrNull }.joinToString("")
        val contents = body["contents"] as? JsonArray
        when {
            models.none { it.id == model && "generateContent" in it.methods } -> return fail(ex, 404, "NOT_FOUND",
                "models/$model is not found for API version v1beta, or is not supported for generateContent. " +
                    "Call ListModels to see the list of available models and their supported methods.")
            contents.isNullOrEmpty() -> return fail(ex, 400, "INVALID_ARGUMENT", "* GenerateContentRequest.contents: contents is not specified")
            model in noSchema && "responseJsonSchema" in config -> return fail(ex, 400, "INVALID_ARGUMENT",
                "Invalid JSON payload received. Unknown name \"responseJsonSchema\" at 'generation_config': Cannot find field.")
            model in noThinking && "thinkingConfig" in config -> return fail(ex, 400, "INVALID_ARGUMENT",
                "Thinking level is not supported for this model.")
        }
        received += model to body
        if (limited(ex, model)) return
        val json = config["responseMimeType"]?.jsonPrimitive?.contentOrNull == "application/json"
        val answer = ModelAnswers.answer(texts(body["systemInstruction"]), contents!!.joinToString("\n") { texts(it) })
            // Without a JSON response type a model tends to fence its JSON.
            .let { if (json) it else "```json\n$it\n```" }
        reply(ex, 200, buildJsonObject {
            putJsonArray("candidates") {
                addJsonObject {
                    putJsonObject("content") {
                        putJsonArray("parts") { addJsonObject { put("text", answer) } }
                        put("role", "model")
                    }
                    put("finishReason", "STOP"); put("index", 0)
                }
            }
            putJsonObject("usageMetadata") {
                put("promptTokenCount", body.toString().length / 4); put("candidatesTokenCount", answer.length / 4)
            }
            put("modelVersion", model); put("responseId", UUID.randomUUID().toString())
        }.toString())
    }

    /** Answers a 429 and returns true when [model] is at its per-day or per-minute limit; else counts this request. */
    private fun limited(ex: HttpExchange, model: String): Boolean {
        val (minute, day) = limits[model] ?: (perMinute to perDay)
        val now = System.currentTimeMillis()
        val pacific = ZoneId.of("America/Los_Angeles")
        val midnight = LocalDate.now(pacific).atStartOfDay(pacific).toInstant().toEpochMilli()
        val times = answered.getOrPut(model) { mutableListOf() }
        synchronized(times) {
            val recent = times.filter { it > now - minuteMillis }
            val daily = times.count { it >= midnight } >= day
            if (!daily && recent.size < minute) {
                times += now
                return false
            }
            val wait = if (daily) 0 else (((recent.minOrNull() ?: now) + minuteMillis - now + 999) / 1000).coerceAtLeast(1)
            val quota = if (daily) "GenerateRequestsPerDayPerProjectPerModel-FreeTier" else "GenerateRequestsPerMinutePerProjectPerModel-FreeTier"
            val metric = "generativelanguage.googleapis.com/generate_content_free_tier_requests"
            reply(ex, 429, buildJsonObject {
                putJsonObject("error") {
                    put("code", 429); put("status", "RESOURCE_EXHAUSTED")
                    put("message", "You exceeded your current quota, please check your plan and billing details.\n" +
                        "* Quota exceeded for metric: $metric, limit: ${if (daily) day else minute}, model: $model" +
                        if (daily) "" else "\nPlease retry in ${wait}s.")
                    putJsonArray("details") {
                        addJsonObject {
                            put("@type", "type.googleapis.com/google.rpc.QuotaFailure")
                            putJsonArray("violations") {
                                addJsonObject {
                                    put("quotaMetric", metric); put("quotaId", quota)
                                    putJsonObject("quotaDimensions") { put("location", "global"); put("model", model) }
                                    put("quotaValue", (if (daily) day else minute).toString())
                                }
                            }
                        }
                        if (!daily) addJsonObject { put("@type", "type.googleapis.com/google.rpc.RetryInfo"); put("retryDelay", "${wait}s") }
                    }
                }
            }.toString())
            return true
        }
    }

    private fun fail(ex: HttpExchange, status: Int, code: String, message: String) = reply(ex, status, buildJsonObject {
        putJsonObject("error") { put("code", status); put("message", message); put("status", code) }
    }.toString())

    companion object {
        /** The key this stand-in accepts unless a test sets another. */
        const val KEY = "AIzaStandInKey0000000000000000000000000"
    }
}
