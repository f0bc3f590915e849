package app.galrator.android.edit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A saved model list and the time it was saved. */
@Serializable
@SerialName("app.galrator.android.edit.Gemini.Saved")
internal class GeminiSaved(val at: Long, val models: List<Pair<String, String>>)
