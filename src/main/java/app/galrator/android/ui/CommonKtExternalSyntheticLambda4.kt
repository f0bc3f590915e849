/*
 * Re-invokes one of four composables with two stored objects and two ints, casting each stored
 * value to the chosen target's parameter type. Which int carries the changed mask depends on the
 * id: firstInt for ids 0 and 2, and secondInt for id 1 and the else branch.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.galrator.android.Nav

/**
 * Restart lambda for composables that take two captured values and two ints;
 * [classId] selects which composable is recomposed.
 */
class CommonKtExternalSyntheticLambda4(
    val first: Any?,
    val second: Any?,
    val firstInt: Int,
    val secondInt: Int,
    val classId: Int,
) : (Any?, Any?) -> Any? {

    /**
     * Stores name in first and nav in second with classId 3, so the call reaches the else branch,
     * SpeakerNameScreen.
     */
    constructor(nav: Nav, name: String, firstInt: Int, secondInt: Int) : this(name, nav, firstInt, secondInt, 3)

    /**
     * Puts onSelect in second and selected in firstInt with classId 1, which matches the argument
     * order Tabs expects.
     */
    constructor(list: ArrayList<String>, selected: Int, onSelect: (Int) -> Unit, changed: Int) :
        this(list, onSelect, selected, changed, 1)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        when (classId) {
            // Ids 0 and 2 pass secondInt through unchanged as a trailing argument after the
            // updated flags.
            0 -> Note(first as String, second as Modifier, composer, updateChangedFlags(firstInt or 1), secondInt)
            1 -> Tabs(first as ArrayList<String>, firstInt, second as (Int) -> Unit, composer, updateChangedFlags(secondInt or 1))
            2 -> HomeScreen(first as Nav, second as Int?, composer, updateChangedFlags(firstInt or 1), secondInt)
            else -> SpeakerNameScreen(second as Nav, first as String, firstInt, composer, updateChangedFlags(secondInt or 1))
        }
        return Unit
    }
}
