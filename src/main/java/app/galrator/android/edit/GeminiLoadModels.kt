/*
 * Lists models from the v1beta endpoint in one page of up to 200. Only Gemini models that support
 * generateContent are kept. The shared state (models, loadedAt, stale) is updated before the disk
 * copy is written, so a failed write leaves it in place.
 */
package app.galrator.android.edit

import app.galrator.android.GalratorApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/** Fetches the Gemini models that can generate content, publishes them and keeps a copy on disk. */
internal suspend fun Gemini.loadModels(key: String): List<GeminiModel> = withContext(Dispatchers.IO) {
    val (responseCode, body) = request(
        "https://generativelanguage.googleapis.com/v1beta/models?pageSize=200", key, 30000, null,
    )
    // A non-2xx status throws whatever error builds from the code and body.
    if (responseCode !in 200..299) throw error(responseCode, body, null)
    // With no "models" field, the call returns an empty list and leaves models, loadedAt and stale
    // untouched.
    val list = Json.parseToJsonElement(body).jsonObject["models"] ?: return@withContext emptyList()
    val models = list.jsonArray.mapNotNull {
        val obj = it.jsonObject
        val name = obj["name"]?.jsonPrimitive?.contentOrNull
            ?.removePrefix("models/") ?: return@mapNotNull null
        val methods = obj["supportedGenerationMethods"]?.jsonArray
            ?.map { m -> m.jsonPrimitive.content } ?: emptyList()
        // The prefix test runs on the stripped name, so names must begin with "gemini" after
        // "models/" is removed.
        if ("generateContent" !in methods || !name.startsWith("gemini")) return@mapNotNull null
        val display = obj["displayName"]?.jsonPrimitive?.contentOrNull ?: name
        GeminiModel(name, display)
    }
    Gemini.models.value = models
    loadedAt = System.currentTimeMillis()
    // Clears the flag that answer sets when a model is retired.
    stale = false
    // A failed write of the cached list is ignored
    runCatching {
        // Stores loadedAt with id and name pairs.
        File(GalratorApp.lib.dir, "gemini-models.json").writeText(
            Json.encodeToString(GeminiSaved.serializer(), GeminiSaved(loadedAt, models.map { it.id to it.name })),
        )
    }
    models
}
