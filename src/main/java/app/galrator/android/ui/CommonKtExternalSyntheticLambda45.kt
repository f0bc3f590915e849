/*
 * Re-invokes SquareKey or ChoiceRow with the same text, checked, onClick, changed and defaults
 * values. The extra slot holds composable content for SquareKey or a detail string for ChoiceRow.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags

/**
 * Restart lambda for [SquareKey] (class 0) and [ChoiceRow] (class 1).
 */
class CommonKtExternalSyntheticLambda45 private constructor(
    val classId: Int,
    val text: String,
    val checked: Boolean,
    val onClick: () -> Unit,
    val extra: Any?,
    val changed: Int,
    val defaults: Int,
) : (Any?, Any?) -> Any? {

    /**
     * The overload taking a String detail sets id 1 (ChoiceRow) and stores detail in extra.
     */
    constructor(text: String, checked: Boolean, detail: String, onClick: () -> Unit, changed: Int, defaults: Int) :
        this(1, text, checked, onClick, detail, changed, defaults)

    /**
     * The overload taking ComposableLambdaImpl content sets id 0 (SquareKey); the two overloads
     * are told apart by the types of their third and fourth parameters.
     */
    constructor(
        text: String,
        checked: Boolean,
        onClick: () -> Unit,
        content: ComposableLambdaImpl,
        changed: Int,
        defaults: Int,
    ) : this(0, text, checked, onClick, content, changed, defaults)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        val flags = updateChangedFlags(changed or 1)
        when (classId) {
            // Extra is cast back to the type stored by the matching constructor. ChoiceRow takes
            // it before onClick and SquareKey after it, and defaults passes through unchanged.
            0 -> SquareKey(text, checked, onClick, extra as ComposableLambdaImpl, composer, flags, defaults)
            else -> ChoiceRow(text, checked, extra as String, onClick, composer, flags, defaults)
        }
        return Unit
    }
}
