package app.galrator.android.model

import kotlinx.serialization.Serializable

/**
 * A scripture reference with its time span. The text and translation
 * default to empty when absent.
 */
@Serializable
data class ScriptureRef(
    val start: Double,
    val end: Double,
    val reference: String,
    val text: String = "",
    val translation: String = "",
)
