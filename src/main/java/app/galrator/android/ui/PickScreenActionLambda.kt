/*
 * Runs when a text choice is confirmed: classId 0, 1 or any other value picks which settings
 * update is built from text. The screen is left through back only after that update call has
 * returned.
 */
package app.galrator.android.ui

import app.galrator.android.`Learn$$ExternalSyntheticLambda3`
import com.calralin.mmd.components.text_field.`TextFieldImplKt$$ExternalSyntheticLambda0`
import kotlin.io.CloseableKt

// Saves the picked value, then navigates back; classId selects which setting is saved.
class PickScreenActionLambda(val back: () -> Unit, val text: String, val classId: Int) : () -> Any {
    /**
     * Callers that pass only text and back get classId 1, the branch that also edits the library.
     */
    constructor(text: String, back: () -> Unit) : this(back, text, 1)

    override fun invoke(): Any {
        when (classId) {
            0 -> {
                CloseableKt.getSettings().update(`TextFieldImplKt$$ExternalSyntheticLambda0`(text, 1))
                back()
                return Unit
            }
            1 -> {
                CloseableKt.getSettings().update(`TextFieldImplKt$$ExternalSyntheticLambda0`(text, 2))
                // The library takes over the new policy as well.
                val lib = CloseableKt.getLib()
                lib.edit(`Learn$$ExternalSyntheticLambda3`(text, 10))
                back()
                return Unit
            }
            else -> {
                // Any classId other than 0 or 1 lands here, building the update with index 3.
                CloseableKt.getSettings().update(`TextFieldImplKt$$ExternalSyntheticLambda0`(text, 3))
                back()
                return Unit
            }
        }
    }
}
