/*
 * Restarts one of four section composables during recomposition, with classId fixed by the public
 * constructor that built the object. Each constructor stores its values in the shared first,
 * function, second and third fields. invoke casts them back to the types that constructor
 * accepted, then calls Header (0), Bar (1), NoticeSheet (2) or StepRow (any other id).
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode
import app.galrator.android.play.NoticeGate

class ComposeSectionLambda private constructor(
    val first: Any?,
    val function: () -> Unit,
    val second: Any?,
    val third: Any?,
    val changed: Int,
    val classId: Int,
) : (Any?, Any?) -> Unit {
    /**
     * Episode, Analysis and ticket go to first, second and third, and the callback goes to
     * function; classId 2 makes invoke pass all four to NoticeSheet.
     */
    constructor(
        first: Episode,
        second: Analysis,
        third: NoticeGate.Ticket,
        function: () -> Unit,
        changed: Int,
    ) : this(
        first = first,
        function = function,
        second = second,
        third = third,
        changed = changed,
        classId = 2,
    )

    /**
     * Two strings plus a composable slot in third give classId 0, which invoke hands to Header.
     */
    constructor(
        first: String,
        function: () -> Unit,
        second: String,
        third: Function2<Any?, Any?, Unit>,
        changed: Int,
    ) : this(
        first = first,
        function = function,
        second = second,
        third = third,
        changed = changed,
        classId = 0,
    )

    /**
     * Unlike the String/Function2 constructor, both strings come first and the second callback
     * lands in third; classId 3 selects StepRow.
     */
    constructor(
        first: String,
        second: String,
        function: () -> Unit,
        third: () -> Unit,
        changed: Int,
    ) : this(
        first = first,
        function = function,
        second = second,
        third = third,
        changed = changed,
        classId = 3,
    )

    /**
     * The first parameter goes to function, not first, and the others shift one place, so invoke
     * reads trim from function and cut from first.
     */
    constructor(
        function: () -> Unit,
        first: () -> Unit,
        second: () -> Unit,
        third: Function1<Any?, Unit>,
        changed: Int,
    ) : this(
        first = first,
        function = function,
        second = second,
        third = third,
        changed = changed,
        classId = 1,
    )

    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as ComposerImpl
        when (classId) {
            0 -> {
                val label = first as String
                val count = function
                val headline = second as String
                // The slot is cast to a two-argument function, then re-cast at the call to the
                // (composer, flags) shape Header takes; generic types are erased, so this cast
                // cannot be checked at run time.
                val action = third as Function2<Any?, Any?, *>

                @Suppress("UNCHECKED_CAST")
                Header(
                    label,
                    count,
                    headline,
                    action as Function2<ComposerImpl, Int, Unit>,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            1 -> {
                val trim = function as () -> Unit
                val cut = first as Function0<Unit>
                val play = second as () -> Unit
                val speed = third as Function1<Any?, Unit>
                Bar(
                    trim,
                    cut,
                    play,
                    speed,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            2 -> {
                val episode = first as Episode
                val analysis = second as Analysis
                val ticket = third as NoticeGate.Ticket
                // The stored function is passed through to NoticeSheet as its callback.
                NoticeSheet(
                    episode,
                    analysis,
                    ticket,
                    function,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            else -> {
                val step = first as String
                val label = second as String
                val remove = function
                val reset = third as () -> Unit
                StepRow(
                    step,
                    label,
                    remove,
                    reset,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
        }
    }
}
