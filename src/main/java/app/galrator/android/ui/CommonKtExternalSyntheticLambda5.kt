/*
 * Re-invokes PillButton, SwitchRow or ScripturePill from eight stored values, including two
 * untyped slots and a generic Function that each branch casts to its own signature. The public
 * constructors fill the slots differently, so the branch and the stored types must agree or the
 * casts fail at runtime.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Restart lambda for [PillButton] (class 0), [SwitchRow] (class 1) and
 * ScripturePill (class 2).
 */
class CommonKtExternalSyntheticLambda5 private constructor(
    val classId: Int,
    val first: Any?,
    val second: Any?,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val callback: Function<*>,
    val changed: Int,
    val defaults: Int,
) : (Any?, Any?) -> Any? {

    /**
     * The caller chooses classId here. For id 0, second must be a Modifier and callback a () ->
     * Unit; for id 1, second must be a String and callback a (Boolean) -> Unit.
     */
    constructor(
        text: String,
        second: Any?,
        firstFlag: Boolean,
        secondFlag: Boolean,
        callback: Function<*>,
        changed: Int,
        defaults: Int,
        classId: Int,
    ) : this(classId, text, second, firstFlag, secondFlag, callback, changed, defaults)

    /**
     * Fixes id 2 and stores onSecondClick in first, modifier in second and onClick in callback.
     */
    constructor(
        firstFlag: Boolean,
        secondFlag: Boolean,
        onClick: () -> Unit,
        onSecondClick: () -> Unit,
        modifier: Modifier,
        changed: Int,
        defaults: Int,
    ) : this(2, onSecondClick, modifier, firstFlag, secondFlag, onClick, changed, defaults)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        val flags = updateChangedFlags(changed or 1)
        when (classId) {
            // Both flags and defaults pass through unchanged in every branch; only changed is
            // updated.
            0 -> PillButton(
                first as String, second as Modifier, firstFlag, secondFlag, callback as () -> Unit,
                composer, flags, defaults,
            )
            1 -> SwitchRow(
                first as String, second as String, firstFlag, secondFlag, callback as (Boolean) -> Unit,
                composer, flags, defaults,
            )
            else -> ScripturePill(
                firstFlag, secondFlag, callback as () -> Unit, first as () -> Unit, second as Modifier,
                composer, flags, defaults,
            )
        }
        return Unit
    }
}
