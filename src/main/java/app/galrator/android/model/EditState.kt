/*
 * Serializable snapshot of an editing job's status, with defaults meaning no job (kind "none", -1
 * for unknown progress and eta). Derived properties classify kind as busy or done. They map known
 * English step and message strings to localized text and pass any other string through unchanged.
 */
package app.galrator.android.model

import app.galrator.android.Words
import app.kompakt.podcasts.R
import kotlinx.serialization.Serializable

@Serializable
data class EditState(
    val kind: String = "none",
    val step: String = "",
    val progress: Double = -1.0,
    val cuts: Int = 0,
    val chapters: Int = 0,
    val message: String = "",
    val eta: Double = -1.0,
    val savedSeconds: Double = 0.0,
) {
    /**
     * Queued and running both count as busy; done, none and any other kind do not.
     */
    val isBusy: Boolean get() = kind == "queued" || kind == "running"
    val isDone: Boolean get() = kind == "done"

    /// User-facing wording; translated first.
    val stepText: String
        get() = when (step) {
            "Downloading" -> localized(R.string.work_step_downloading)
            "Loading speech model" -> localized(R.string.work_step_loading_model)
            "Transcribing on this phone" -> localized(R.string.work_step_transcribing_phone)
            "Waiting for Groq's free limit" -> localized(R.string.work_step_waiting_groq)
            "Transcribing with Groq" -> localized(R.string.work_step_transcribing_groq)
            "Editing with Gemini" -> localized(R.string.work_step_editing_gemini)
            "Editing with ChatGPT" -> localized(R.string.work_step_editing_chatgpt)
            "Preparing audio" -> localized(R.string.work_step_preparing_audio)
            else -> step
        }

    /**
     * Only this exact daily-limit sentence is translated; any other message, empty included, is
     * returned as is.
     */
    val messageText: String
        get() = when (message) {
            "Free daily limit reached. It resets at midnight Pacific." ->
                localized(R.string.work_gemini_daily_limit)
            else -> message
        }

    // Uses the app resources when available, else the built-in English table.
    private fun localized(id: Int): String {
        val resources = Words.resources
        // Without resources, the id goes through Words.English.names to a key in
        // Words.English.strings; a missing entry formats an empty string.
        if (resources == null) {
            val text = Words.English.strings[Words.English.names[id]]
            return Words.English.format(arrayOf<Any>(), text ?: "")
        }
        return resources.getString(id)
    }
}
