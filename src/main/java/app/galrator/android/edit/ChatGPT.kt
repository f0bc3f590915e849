/*
 * Runs an authorization-code sign-in with a code verifier, keeps the resulting session in a state
 * flow mirrored to a sealed file, and fetches the model list. A caller opens a Pending's URL, then
 * hands the callback URL to finish. finish checks the state, exchanges the code through
 * tokenRequest, validates the id_token claims in makeSession, stores the session and calls
 * loadModels. Later network calls get their token from accessToken, which refreshes under a mutex
 * and clears the session when the refresh grant is rejected.
 */
package app.galrator.android.edit

import android.net.Uri
import android.util.Base64

import app.galrator.android.GalratorApp
import app.galrator.android.Words
import app.galrator.android.Words.English
import app.galrator.android.model.Library
import app.galrator.android.model.Sealed
import app.galrator.android.model.writeWhole
import app.kompakt.podcasts.R

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * ChatGPT sign-in: the OAuth code exchange, token refresh and the model list.
 * The session is stored sealed on disk.
 */
object ChatGPT {
  /**
   * Serialized with Library.json and sealed before store writes it. expiresAt is an absolute time
   * computed in makeSession from the response's lifetime.
   */
  @Serializable
  data class Session(
    val clientId: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long, // epoch millis
    val scope: String,
    val email: String? = null,
  )

  /** A sign-in in progress: the URL to open and the values the callback is checked against. */
  class Pending(val url: String, val verifier: String, val state: String, val nonce: String, val clientId: String?)

  data class Model(val slug: String, val name: String)

  /**
   * A getter, so the path is resolved against the library directory on every access.
   */
  internal val file get() = File(GalratorApp.lib.dir, "chatgpt-auth.json")
  /**
   * Starts empty; in this object only store assigns it, so the flow and the file change together.
   */
  val session = MutableStateFlow<Session?>(null)
  val models = MutableStateFlow<List<Model>>(emptyList())
  /**
   * Serializes accessToken so that concurrent callers near expiry wait for one refresh instead of
   * sending several.
   */
  private val refreshLock = Mutex()

  internal val PLAN_NOT_ALLOWED get() = w(R.string.work_chatgpt_plan_not_allowed)

  /** Localised text; before resources are available it comes from the bundled English strings. */
  private fun w(id: Int, vararg args: Any?): String {
    val resources = Words.resources
    /**
     * Without resources, the id's English name selects the bundled string, which is empty when
     * missing, and the args are formatted into it.
     */
    return if (resources == null) English.format(args, English.strings[English.names[id]] ?: "")
    else if (args.isEmpty()) resources.getString(id)
    else resources.getString(id, *args)
  }

  /**
   * Unpadded URL-safe Base64, so 32 bytes give 43 characters.
   */
  fun random(byteCount: Int): String =
    Base64.encodeToString(ByteArray(byteCount).also { SecureRandom().nextBytes(it) }, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

  /**
   * Sends a form-encoded POST where only the values are URL-encoded. A non-JSON body is read as an
   * empty object. On a non-2xx status it throws with the server's error code, or http_<status>, in
   * the message, which accessToken inspects.
   */
  private fun tokenRequest(params: Map<String, String>): JsonObject {
    val c = (URL(TOKEN_URL).openConnection() as HttpURLConnection).apply {
      requestMethod = "POST"
      doOutput = true
      connectTimeout = 30_000
      readTimeout = 30_000
      setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    }
    c.outputStream.use {
      it.write(params.entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
    }
    val ok = c.responseCode in 200..299
    // The error stream can be null, which yields empty text.
    val text = (if (ok) c.inputStream else c.errorStream)?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty()
    val json = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrElse { JsonObject(emptyMap()) }
    if (!ok) throw IOException(w(
      R.string.work_signin_error,
      json["error"]?.jsonPrimitive?.content ?: "http_${c.responseCode}",
      json["error_description"]?.jsonPrimitive?.content ?: "",
    ).trim())
    return json
  }

  /**
   * Starts a sign-in: a PKCE S256 code verifier and its challenge, a state and a nonce, and the
   * authorize URL that sends the browser back to [REDIRECT_URI]. The client id a previous sign-in
   * registered is asked for again; without one the URL asks as dynamic_agent_client, and [finish]
   * takes the id the callback brings.
   */
  fun start(): Pending {
    val verifier = random(32)
    val challenge = Base64.encodeToString(
      MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)),
      Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING,
    )
    val state = random(16)
    val nonce = random(16)
    val clientId = GalratorApp.settings.prefs.getString("chatgptClientId", null)
    val query = mapOf(
      "response_type" to "code",
      "client_id" to (clientId ?: "dynamic_agent_client"),
      "redirect_uri" to REDIRECT_URI,
      "scope" to SCOPE,
      "resource" to RESOURCE,
      "code_challenge" to challenge,
      "code_challenge_method" to "S256",
      "state" to state,
      "nonce" to nonce,
    ).entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }
    return Pending("$AUTHORIZE_URL?$query", verifier, state, nonce, clientId)
  }

  /** Called with the sign-in callback URL; exchanges the code for a session, then loads the models. */
  suspend fun finish(p: Pending, callbackUrl: String): Result<Unit> = withContext(Dispatchers.IO) {
    val query = Uri.parse(callbackUrl)
    // A missing state parameter also fails, since null never equals the pending state.
    if (query.getQueryParameter("state") != p.state)
      throw IOException(w(R.string.work_signin_interrupted))
    query.getQueryParameter("error")?.let { error ->
      throw IOException(when (error) {
        "access_denied" -> w(R.string.work_signin_cancelled)
        else -> w(R.string.work_signin_failed, error)
      })
    }
    val code = query.getQueryParameter("code")
      ?: throw IOException(w(R.string.work_signin_no_code))
    // The client id comes from the pending sign-in first, then from the callback unless it is the
    // dynamic_agent_client value, otherwise sign-in fails.
    val clientId = p.clientId
      ?: query.getQueryParameter("client_id")?.takeIf { it != "dynamic_agent_client" }
      ?: throw IOException(w(R.string.work_signin_not_registered))
    // Remember the client id this sign-in used.
    GalratorApp.settings.prefs.edit().putString("chatgptClientId", clientId).apply()
    val tokens = tokenRequest(
      mapOf(
        "grant_type" to "authorization_code",
        "client_id" to clientId,
        "code" to code,
        "code_verifier" to p.verifier,
        "redirect_uri" to REDIRECT_URI,
        "resource" to RESOURCE,
      )
    )
    // Passing no prior session forces the claim checks, including the nonce.
    val parsed = makeSession(tokens, clientId, p.nonce, null)
    store(parsed)
    if (!planAllowed(parsed)) throw IOException(PLAN_NOT_ALLOWED)
    loadModels()
  }

  /** Builds a session from a token response; on first sign-in the id_token's claims are checked. */
  private fun makeSession(tokens: JsonObject, clientId: String, nonce: String?, prior: Session?): Session {
    val accessToken = tokens["access_token"]?.jsonPrimitive?.contentOrNull
      ?: throw IOException(w(R.string.work_signin_no_access_token))
    val idToken = tokens["id_token"]?.jsonPrimitive?.contentOrNull
    // Decodes the middle dot-separated segment of the id_token as unpadded URL-safe Base64 JSON.
    // Any failure yields null claims.
    val claims = idToken?.split(".")?.getOrNull(1)?.let { part ->
      runCatching {
        Json.parseToJsonElement(String(Base64.decode(part, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Charsets.UTF_8)).jsonObject
      }.getOrNull()
    }
    if (prior == null) {
      if (claims == null) throw IOException(w(R.string.work_signin_no_id_token))
      // aud may be a string or an array. Reading an array as a primitive throws, which falls
      // through to the array check. A missing aud counts as no match.
      val audMatches = runCatching { claims["aud"]!!.jsonPrimitive.content == clientId }
        .getOrElse { runCatching { claims["aud"]!!.jsonArray.any { it.jsonPrimitive.content == clientId } }.getOrDefault(false) }
      val issuerOk = (claims["iss"]?.jsonPrimitive?.content ?: "").startsWith("https://auth.openai.com")
      if (!audMatches || !issuerOk)
        throw IOException(w(R.string.work_signin_wrong_token))
      // Refreshes pass a null nonce, so this check applies only to sign-in.
      if (nonce != null && claims["nonce"]?.jsonPrimitive?.content != nonce)
        throw IOException(w(R.string.work_signin_check_failed))
    }
    // A refresh response may omit the refresh token, scope or email, so the prior session's values
    // carry over. With expires_in 3600 the session expires 3,600,000 ms from now, and 3600 is also
    // the default when the field is absent.
    return Session(
      clientId = clientId,
      accessToken = accessToken,
      refreshToken = tokens["refresh_token"]?.jsonPrimitive?.contentOrNull ?: prior?.refreshToken ?: "",
      expiresAt = (tokens["expires_in"]?.jsonPrimitive?.longOrNull ?: 3600) * 1000 + System.currentTimeMillis(),
      scope = tokens["scope"]?.jsonPrimitive?.contentOrNull ?: prior?.scope
        ?: "openid profile email offline_access resource.invoke chatgpt.tokens.use.direct",
      email = claims?.get("email")?.jsonPrimitive?.contentOrNull ?: prior?.email,
    )
  }

  /** The plan allows direct use when the granted scope includes chatgpt.tokens.use.direct. */
  fun planAllowed(session: Session?): Boolean =
    session != null && session.scope.split(" ").contains("chatgpt.tokens.use.direct")

  internal fun store(newSession: Session?) {
    session.value = newSession
    // A null session deletes the file, which signs the user out on disk as well as in memory.
    if (newSession == null) file.delete() else file.writeWhole(Sealed.seal(Library.json.encodeToString(Session.serializer(), newSession)))
  }

  /** a fresh access token, refreshing first if it's near expiry */
  suspend fun accessToken(force: Boolean): String = refreshLock.withLock {
    var current = session.value
      ?: throw IOException(w(R.string.work_chatgpt_sign_in))
    // The stored token is reused while more than 120,000 ms remain; with 90 s left it is
    // refreshed. force always refreshes.
    if (!force && current.expiresAt - System.currentTimeMillis() > 120_000) return@withLock current.accessToken
    val tokens = try {
      withContext(Dispatchers.IO) {
        tokenRequest(
          mapOf(
            "grant_type" to "refresh_token",
            "client_id" to current.clientId,
            "refresh_token" to current.refreshToken,
            "resource" to RESOURCE,
          )
        )
      }
    } catch (e: IOException) {
      // Matches the message built by tokenRequest. A rejected grant clears the session and asks
      // the user to sign in again. Other I/O errors leave the session in place and propagate.
      if (e.message?.contains("invalid_grant") == true || e.message?.contains("refresh_token") == true) {
        store(null)
        throw IOException(w(R.string.work_chatgpt_expired))
      }
      throw e
    }
    // Passing the current session skips the claim checks and keeps fields the response omits.
    current = makeSession(tokens, current.clientId, null, current)
    store(current)
    current.accessToken
  }

  /**
   * Errors are returned in the Result rather than thrown. A non-2xx reply returns success and
   * leaves the models unchanged. The bearer token may be refreshed first.
   */
  suspend fun loadModels(): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching<Unit> {
      val conn = (URL(MODELS_URL).openConnection() as HttpURLConnection).apply {
        connectTimeout = 20_000
        readTimeout = 20_000
        setRequestProperty("Authorization", "Bearer ${accessToken(false)}")
      }
      val text = try {
        if (conn.responseCode !in 200..299) return@runCatching
        conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
      } finally {
        conn.disconnect()
      }
      // Keeps only rows whose visibility is "list" and that have a slug; the name falls back to
      // the slug. Without a models array, the current list stays.
      Json.parseToJsonElement(text).jsonObject["models"]?.jsonArray?.let { rows ->
        models.value = rows.mapNotNull { row ->
          val obj = row.jsonObject
          if (obj["visibility"]?.jsonPrimitive?.content != "list") return@mapNotNull null
          val slug = obj["slug"]?.jsonPrimitive?.content ?: return@mapNotNull null
          Model(slug, obj["display_name"]?.jsonPrimitive?.content ?: slug)
        }
      }
    }
  }

  private const val AUTHORIZE_URL = "https://auth.openai.com/oauth/authorize"
  /** What a sign-in asks for; the plan decides whether chatgpt.tokens.use.direct is granted. */
  private const val SCOPE = "openid profile email offline_access resource.invoke chatgpt.tokens.use.direct"
  private const val TOKEN_URL = "https://auth.openai.com/api/accounts/oauth/token"
  private const val RESOURCE = "https://api.openai.com/v1"
  /**
   * Sent with the code exchange as the redirect URI.
   */
  internal const val REDIRECT_URI = "http://127.0.0.1:1455/auth/callback"
  private const val MODELS_URL = "https://api.openai.com/v1/models"
}
