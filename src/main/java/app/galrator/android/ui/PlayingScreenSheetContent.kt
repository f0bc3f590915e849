/*
 * Stores the arguments of one MoreSheet or SettingsPage call, and invoke repeats it with the
 * Composer it is given, with classId selecting which. The two constructors put their values into
 * shared fields with different meanings. In particular, number and flags swap roles between the
 * branches, so changes to either constructor must stay in step with invoke.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.galrator.android.Nav
import app.galrator.android.model.Episode

/** Restarts [MoreSheet] or [SettingsPage] on recomposition with the arguments of the first call. */
internal class PlayingScreenSheetContent private constructor(
    val classId: Int,
    val e: Any,
    val nav: Nav,
    val number: Int,
    val content: Function<*>,
    val action: Function<*>,
    val flags: Int,
) : (Composer, Int) -> Unit {
    /**
     * The casts hold only because each constructor fixes classId together with the field types it
     * stores.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg0: Composer, arg1: Int) {
        when (classId) {
            0 -> run {
                MoreSheet(
                    e as Episode,
                    nav,
                    number,
                    content as () -> Unit,
                    action as () -> Unit,
                    arg0,
                    updateChangedFlags(flags or 0b0001)
                )
            }

            else -> run {
                // Here number holds the changed flags and gets its lowest bit forced on, while
                // flags holds the defaults and is passed unchanged. MoreSheet does the reverse,
                // taking number as a plain argument and flags as the changed value.
                SettingsPage(
                    e as String,
                    nav,
                    content as (Composer, Int) -> Unit,
                    action as (Any?) -> Unit,
                    arg0,
                    updateChangedFlags(number or 0b0001),
                    flags
                )
            }
        }
    }

    /**
     * MoreSheet form with classId 0. The two callbacks go into content and action, and invoke
     * casts them back to () -> Unit.
     */
    constructor(e: Episode, nav: Nav, number: Int, onOpen: () -> Unit, onDismiss: () -> Unit, changed: Int) : this(
        classId = 0,
        e = e,
        nav = nav,
        number = number,
        content = onOpen,
        action = onDismiss,
        flags = changed
    )

    /**
     * SettingsPage form with classId 1. e holds the title String, content a two-argument
     * composable lambda, and action a one-argument callback.
     */
    constructor(title: String, nav: Nav, content: Function2<*, *, *>, action: Function1<*, *>, changed: Int, defaults: Int) : this(
        classId = 1,
        e = title,
        nav = nav,
        number = changed,
        content = content,
        action = action,
        flags = defaults
    )
}
