/*
 * Walks a model fallback chain for one request, calling generate on each model until one answers.
 * Per-model limit expiry times live in usedUp, which is tied to the hash of the key. Limit and
 * retirement failures move on to the next model rather than ending the call. The stale flag it
 * sets is cleared by loadModels.
 */
package app.galrator.android.edit

import app.galrator.android.Words
import app.galrator.android.Words.English
import app.kompakt.podcasts.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import java.io.IOException
import kotlin.math.min

/** Asks the models of [chain] in turn and returns the first answer together with the model
 *  that gave it. Models whose limit is still running are skipped; a retired model
 *  ([GeminiGone]) marks the model list stale and the next one is tried. If none answers,
 *  throws [GeminiDailyLimit] with the earliest time a limited model is free again, else the
 *  last [GeminiGone], else an [IOException]. */
internal suspend fun Gemini.answer(
    key: String,
    chain: List<String>,
    system: String,
    prompt: String,
    schema: JsonObject? = null,
    thinking: String? = null,
    timeoutMillis: Int,
) = withContext(Dispatchers.IO) {
    // Limits recorded under another key don't apply to this one
    if (key.hashCode() != usedUpKey) {
        // A different key hash wipes every recorded limit before the chain is walked.
        usedUp.clear()
        usedUpKey = key.hashCode()
    }
    var waitUntil: Long? = null
    var last: IOException? = null
    for (model in chain) {
        coroutineContext.ensureActive()
        val until = usedUp[model]
        // A model still inside its limit is not called; its expiry only feeds waitUntil.
        if (until != null && until > System.currentTimeMillis()) {
            // Keeps the earliest expiry, e.g. a held 100 and a new 80 give 80.
            waitUntil = min(waitUntil ?: until, until)
            continue
        }
        // An expired entry is dropped before the model is tried again.
        usedUp.remove(model)
        try {
            val body = generate(model, system, prompt, key, schema, thinking, timeoutMillis)
            return@withContext body to model
        } catch (e: GeminiDailyLimit) {
            // The loop goes on, so a later model can still answer.
            waitUntil = min(waitUntil ?: e.until, e.until)
        } catch (e: GeminiGone) {
            last = e
            stale = true
        }
    }
    // A limit takes priority over a retired model, so callers get a time to wait for when one
    // exists.
    waitUntil?.let { throw GeminiDailyLimit(it) }
    throw last ?: IOException(
        Words.resources?.getString(R.string.work_gemini_no_model)
            ?: English.format(arrayOf(), English.strings[English.names[R.string.work_gemini_no_model]] ?: ""),
    )
}
