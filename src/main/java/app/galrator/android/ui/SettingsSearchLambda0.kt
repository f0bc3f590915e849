/*
 * Supplies small values on demand: fresh state holders with set initial values, a few fixed values
 * and serializer descriptors. Kinds 5 to 8 instead pass an update to the app's settings and return
 * Unit.
 */
package app.galrator.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.mutableStateOf
import app.galrator.android.GalratorApp
import app.galrator.android.model.Settings
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Several merged no-argument lambdas; [kind] picks which body runs. */
class SettingsSearchLambda0(val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        val unit = Unit
        return when (kind) {
            // Each call creates a new state holder, so kinds 0 and 2 give separate states even
            // though both start from the same initial text.
            0 -> mutableStateOf("")
            1 -> Icons.AutoMirrored.Filled.KeyboardArrowRight
            2 -> mutableStateOf("")
            3 -> mutableStateOf(emptyList<Any?>())
            4 -> mutableStateOf<Any?>(null)
            // Kinds 5 to 8 run only for their effect on the settings object and always return
            // Unit.
            5 -> {
                GalratorApp.settings.update(ScreensLambda(26) as (Settings.Values) -> Settings.Values)
                unit
            }
            6 -> {
                GalratorApp.settings.update(ScreensLambda(27) as (Settings.Values) -> Settings.Values)
                unit
            }
            7 -> {
                GalratorApp.settings.update { copy(transcriber = "groq") }
                unit
            }
            8 -> {
                GalratorApp.settings.update { copy(transcriber = "device") }
                unit
            }
            9 -> mutableStateOf(true)
            10 -> Icons.AutoMirrored.Filled.KeyboardArrowLeft
            11 -> Icons.AutoMirrored.Filled.KeyboardArrowRight
            12 -> JsonPrimitive.serializer().descriptor
            13 -> JsonNull.serializer().descriptor
            // The literal serializer is the library's own; the public primitive one stands for it.
            14 -> JsonPrimitive.serializer().descriptor
            // Kind 15 gives the object descriptor; any kind above 15 or below 0 falls through to
            // the array descriptor.
            15 -> JsonObject.serializer().descriptor
            else -> JsonArray.serializer().descriptor
        }
    }
}
