/*
 * Pairs the optional groq and gemini strings inside SetupQr.Keys, and reads them from the text of a
 * setup QR code: a JSON object such as {"groq":"gsk_…","gemini":"AIza…"}, either key optional.
 */
package app.galrator.android.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object SetupQr {
    data class Keys(val groq: String?, val gemini: String?)

    /** The keys in [text], or null when it is no setup code (not JSON, or neither key set). */
    fun parse(text: String): Keys? {
        val obj = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return null
        fun key(name: String) = runCatching { obj[name]?.jsonPrimitive?.contentOrNull }.getOrNull()?.trim()?.takeIf { it.isNotEmpty() }
        val keys = Keys(key("groq"), key("gemini"))
        return if (keys.groq == null && keys.gemini == null) null else keys
    }
}
