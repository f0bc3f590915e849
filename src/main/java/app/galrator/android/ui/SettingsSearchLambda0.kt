/*
 * Supplies small values on demand: fresh state holders with set initial values, a few fixed values
 * and serializer descriptors. Kinds 5 to 8 instead pass an update to the object from
 * CloseableKt.getSettings() and return Unit.
 */
package app.galrator.android.ui

import androidx.compose.runtime.mutableStateOf
import kotlin.io.CloseableKt
import kotlin.text.HexFormatKt
import kotlin.text.RegexKt
import kotlinx.serialization.json.`JsonObject$$ExternalSyntheticLambda0`
import kotlinx.serialization.json.JsonArraySerializer
import kotlinx.serialization.json.JsonLiteralSerializer
import kotlinx.serialization.json.JsonNullSerializer
import kotlinx.serialization.json.JsonObjectSerializer
import kotlinx.serialization.json.JsonPrimitiveSerializer

/** Several merged no-argument lambdas; [kind] picks which body runs. */
class SettingsSearchLambda0(val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        val unit = Unit
        return when (kind) {
            // Each call creates a new state holder, so kinds 0 and 2 give separate states even
            // though both start from the same initial text.
            0 -> mutableStateOf("")
            1 -> RegexKt.getKeyboardArrowRight()
            2 -> mutableStateOf("")
            3 -> mutableStateOf(emptyList<Any?>())
            4 -> mutableStateOf<Any?>(null)
            // Kinds 5 to 8 run only for their effect on the settings object and always return
            // Unit.
            5 -> {
                CloseableKt.getSettings().update(ScreensLambda8(26))
                unit
            }
            6 -> {
                CloseableKt.getSettings().update(ScreensLambda8(27))
                unit
            }
            7 -> {
                CloseableKt.getSettings().update(`JsonObject$$ExternalSyntheticLambda0`(10))
                unit
            }
            8 -> {
                CloseableKt.getSettings().update(`JsonObject$$ExternalSyntheticLambda0`(11))
                unit
            }
            9 -> mutableStateOf(true)
            10 -> HexFormatKt.getKeyboardArrowLeft()
            11 -> RegexKt.getKeyboardArrowRight()
            12 -> JsonPrimitiveSerializer.descriptor
            13 -> JsonNullSerializer.descriptor
            14 -> JsonLiteralSerializer.descriptor
            // Kind 15 gives the object descriptor; any kind above 15 or below 0 falls through to
            // the array descriptor.
            15 -> JsonObjectSerializer.descriptor
            else -> JsonArraySerializer.descriptor
        }
    }
}
