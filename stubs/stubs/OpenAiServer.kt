/*
 * Stand-in for OpenAI's sign-in (auth.openai.com) and API (api.openai.com), not app code. Sign-in:
 * /oauth/authorize hands out a one-time code for a PKCE S256 challenge by redirecting to the
 * redirect URI with code and state (and a registered client_id when the app asked as
 * "dynamic_agent_client"); /api/accounts/oauth/token exchanges that code for its verifier, and
 * refresh tokens (each used once), for JWT-shaped tokens whose id_token carries iss, aud, email and
 * nonce; a bad code or refresh token gets invalid_grant. The account's plan does NOT allow direct
 * use (no chatgpt.tokens.use.direct in the granted scope) unless a test sets [planAllowsDirect].
 * API: /v1/models (slug, display_name, visibility) and the streamed /v1/responses, whose answer
 * [ModelAnswers] writes from the instructions and input, sent as server-sent events. Shaped on the
 * app's edit/ChatGPT.kt, AIEditor.kt (run, planError), SnipWriter.kt (chatGPT) and ui/SignIn*.kt.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class OpenAiServer : Server("api.openai.com", "auth.openai.com") {
    /** Whether the account's plan allows direct use; false unless a test sets it. */
    @Volatile var planAllowsDirect = false

    /** Seconds an access token lives. */
    @Volatile var expiresIn = 3600L

    /** The signed-in account's email. */
    @Volatile var email = "listener@example.com"

    /** The models listed: slug, display name, visibility ("list" or "hide"). */
    val models = CopyOnWriteArrayList(listOf(
        Triple("gpt-5.5", "GPT-5.5", "list"), Triple("gpt-5.4-mini", "GPT-5.4 mini", "list"),
        Triple("codex-auto-review", "Auto review", "hide"),
    ))

    /** Models that refuse a json_schema text format with a 400. */
    val noSchema: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The form fields of every token request, and the body of every responses request. */
    val tokenRequests = CopyOnWriteArrayList<Map<String, String>>()
    val received = CopyOnWriteArrayList<JsonObject>()

    /** What a code or refresh token was granted for. */
    private class Grant(val clientId: String, val redirect: String, val challenge: String, val nonce: String?, val scope: String)

    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()

    /** Live access tokens: when each expires and its scope. */
    private val accessTokens = ConcurrentHashMap<String, Pair<Long, String>>()

    init {
        on("/oauth/authorize") { authorize(it) }
        on("/api/accounts/oauth/token") { token(it) }
        on("/v1/models") { ex ->
            signedIn(ex) ?: return@on
            reply(ex, 200, buildJsonObject {
                putJsonArray("models") {
                    models.forEach { (slug, name, shown) ->
                        addJsonObject { put("slug", slug); put("display_name", name); put("visibility", shown) }
                    }
                }
            }.toString())
        }
        on("/v1/responses") { responses(it) }
    }

    /** Makes every refresh token handed out so far invalid, as a revoked sign-in. */
    fun revokeRefreshTokens() = refreshTokens.clear()

    /** The callback URL that the authorize step of [authorizeUrl] redirects to, as the sign-in page would. */
    fun callback(authorizeUrl: String): String {
        val c = URL(authorizeUrl).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        return c.getHeaderField("Location") ?: error("authorize answered ${c.responseCode}")
    }

    private fun authorize(ex: HttpExchange) {
        val q = query(ex)
        val redirect = q["redirect_uri"].orEmpty()
        if (!Regex("^http://(127\\.0\\.0\\.1|localhost):\\d+/.*").matches(redirect)) {
            return reply(ex, 400, "unknown redirect_uri", "text/plain")
        }
        val registered = q["client_id"].takeUnless { it.isNullOrEmpty() || it == "dynamic_agent_client" }
        val clientId = registered ?: "app_" + UUID.randomUUID().toString().replace("-", "")
        val answer = mutableMapOf("state" to q["state"].orEmpty())
        if (q["response_type"] != "code" || q["code_challenge_method"] != "S256" || q["code_challenge"].isNullOrEmpty()) {
            answer["error"] = "invalid_request"
        } else {
            val code = "ac_" + UUID.randomUUID().toString().replace("-", "")
            val scope = q["scope"] ?: "openid profile email offline_access resource.invoke chatgpt.tokens.use.direct"
            codes[code] = Grant(clientId, redirect, q["code_challenge"]!!, q["nonce"], scope)
            answer["code"] = code
            if (registered == null) answer["client_id"] = clientId
        }
        ex.responseHeaders.set("Location", redirect + (if ('?' in redirect) "&" else "?") +
            answer.entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") })
        reply(ex, 302, "")
    }

    private fun token(ex: HttpExchange) {
        val form = body(ex).decodeToString().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        tokenRequests += form
        val clientId = form["client_id"].orEmpty()
        val grant = when (form["grant_type"]) {
            "authorization_code" -> codes.remove(form["code"].orEmpty())?.takeIf {
                it.clientId == clientId && it.redirect == form["redirect_uri"] && it.challenge == s256(form["code_verifier"].orEmpty())
            } ?: return refuse(ex, "invalid_grant", "The authorization code or its code_verifier is not valid.")
            "refresh_token" -> refreshTokens.remove(form["refresh_token"].orEmpty())?.takeIf { it.clientId == clientId }
                ?.let { Grant(it.clientId, it.redirect, it.challenge, null, it.scope) }
                ?: return refuse(ex, "invalid_grant", "The refresh token is not valid or was already used.")
            else -> return refuse(ex, "unsupported_grant_type", "grant_type must be authorization_code or refresh_token")
        }
        // The plan decides whether direct use is granted, whatever was asked.
        val scope = grant.scope.split(' ').filter { planAllowsDirect || it != "chatgpt.tokens.use.direct" }.joinToString(" ")
        val now = System.currentTimeMillis() / 1000
        val access = jwt(buildJsonObject {
            put("iss", "https://auth.openai.com"); putJsonArray("aud") { add(JsonPrimitive("https://api.openai.com/v1")) }
            put("client_id", grant.clientId); put("sub", "user-" + email.hashCode()); put("iat", now); put("exp", now + expiresIn)
            put("scp", scope); putJsonObject("https://api.openai.com/auth") { put("chatgpt_plan_type", if (planAllowsDirect) "pro" else "free") }
        })
        val refresh = "rt_" + UUID.randomUUID().toString().replace("-", "")
        accessTokens[access] = (now + expiresIn) * 1000 to scope
        refreshTokens[refresh] = grant
        reply(ex, 200, buildJsonObject {
            put("access_token", access); put("refresh_token", refresh); put("token_type", "Bearer")
            put("expires_in", expiresIn); put("scope", scope)
            put("id_token", jwt(buildJsonObject {
                put("iss", "https://auth.openai.com"); put("aud", grant.clientId); put("sub", "user-" + email.hashCode())
                put("email", email); put("iat", now); put("exp", now + expiresIn); grant.nonce?.let { put("nonce", it) }
            }))
        }.toString())
    }

    /** The scope of the live access token in the request; else answers 401 and gives null. */
    private fun signedIn(ex: HttpExchange): String? {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").orEmpty()
        val live = accessTokens[token]?.takeIf { it.first > System.currentTimeMillis() }
        if (live == null) apiError(ex, 401, "invalid_api_key", "Your authentication token is not valid or has expired.")
        return live?.second
    }

    private fun responses(ex: HttpExchange) {
        val scope = signedIn(ex) ?: return
        val body = Json.parseToJsonElement(body(ex).decodeToString()) as JsonObject
        received += body
        val model = body["model"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val format = ((body["text"] as? JsonObject)?.get("format") as? JsonObject)?.get("type")?.jsonPrimitive?.contentOrNull
        when {
            "chatgpt.tokens.use.direct" !in scope.split(' ') -> return apiError(ex, 403,
                "subscription_sharing_user_not_eligible", "Your plan does not include use of this model through other apps.")
            models.none { it.first == model } -> return apiError(ex, 400, "model_not_found", "The requested model '$model' does not exist.")
            format == "json_schema" && model in noSchema -> return apiError(ex, 400, null,
                "Invalid parameter: 'text.format' of type 'json_schema' is not supported with this model.")
        }
        val input = (body["input"] as? JsonArray).orEmpty().joinToString("\n") { item ->
            when (val content = (item as? JsonObject)?.get("content")) {
                is JsonPrimitive -> content.content
                is JsonArray -> content.joinToString("") { (it as? JsonObject)?.get("text")?.jsonPrimitive?.contentOrNull.orEmpty() }
                else -> ""
            }
        }
        val answer = ModelAnswers.answer(body["instructions"]?.jsonPrimitive?.contentOrNull.orEmpty(), input)
            .let { if (format == "json_schema") it else "```json\n$it\n```" }
        val id = "resp_" + UUID.randomUUID().toString().replace("-", "")
        if (body["stream"]?.jsonPrimitive?.contentOrNull != "true") {
            return reply(ex, 200, buildJsonObject {
                put("id", id); put("object", "response"); put("status", "completed"); put("model", model)
                putJsonArray("output") {
                    addJsonObject {
                        put("type", "message"); put("role", "assistant")
                        putJsonArray("content") { addJsonObject { put("type", "output_text"); put("text", answer) } }
                    }
                }
            }.toString())
        }
        ex.responseHeaders.set("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        ex.responseBody.bufferedWriter().use { out ->
            var n = 0
            fun send(type: String, fill: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) {
                out.write("event: $type\ndata: " + buildJsonObject { put("type", type); put("sequence_number", n++); fill() } + "\n\n")
                out.flush()
            }
            val response = buildJsonObject { put("id", id); put("object", "response"); put("model", model) }
            send("response.created") { put("response", response) }
            answer.chunked(24).forEach { piece -> send("response.output_text.delta") { put("output_index", 0); put("delta", piece) } }
            send("response.output_text.done") { put("output_index", 0); put("text", answer) }
            send("response.completed") { put("response", JsonObject(response + ("status" to JsonPrimitive("completed")))) }
        }
    }

    private fun refuse(ex: HttpExchange, error: String, description: String) =
        reply(ex, 400, buildJsonObject { put("error", error); put("error_description", description) }.toString())

    private fun apiError(ex: HttpExchange, status: Int, code: String?, message: String) = reply(ex, status, buildJsonObject {
        putJsonObject("error") { put("message", message); put("type", "invalid_request_error"); put("code", code) }
    }.toString())

    companion object {
        private val b64 = Base64.getUrlEncoder().withoutPadding()

        /** The S256 code challenge of a PKCE verifier. */
        fun s256(verifier: String): String = b64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

        /** A token shaped as a JWT: header, claims and a signature, each base64url. */
        private fun jwt(claims: JsonObject): String = listOf("{\"alg\":\"RS256\",\"typ\":\"JWT\"}", claims.toString(),
            UUID.randomUUID().toString()).joinToString(".") { b64.encodeToString(it.toByteArray()) }
    }
}
