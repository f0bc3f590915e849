/*
 * Stores the arguments of one ChapterList or ScriptureList call, and invoke repeats that call with
 * the Composer it is given. classId selects the call. The fields are loosely typed (Any?, List<*>,
 * Any?) so both calls fit one class, and their meaning depends on the constructor. For example, e
 * is an Episode for the chapter list but a callback for the scripture list.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode
import app.galrator.android.play.PlayerHub

/** Restarts [ChapterList] or [ScriptureList] on recomposition with the arguments of the first call. */
internal class PlayingScreenListContent private constructor(
    val classId: Int,
    val ui: PlayerHub.Ui,
    val e: Any?,
    val analysis: Any?,
    val list: List<*>,
    val sheet: Any?,
    val modifier: Modifier,
    val dirty: Int,
) : (Composer, Int) -> Unit {
    /**
     * The casts are unchecked and only hold because each constructor fixes classId together with
     * the field types that invoke casts back to. A mismatch fails at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg0: Composer, arg1: Int) {
        // arg1 is never read. The recorded dirty value is used instead, with its lowest bit forced
        // on before updateChangedFlags, so dirty 0b0100 is passed on as
        // updateChangedFlags(0b0101).
        when (classId) {
            0 -> run {
                ChapterList(
                    ui,
                    e as Episode,
                    analysis as Analysis?,
                    list as List<Nothing>,
                    sheet as MutableDoubleState,
                    modifier,
                    arg0,
                    updateChangedFlags(dirty or 0b0001)
                )
            }

            else -> run {
                ScriptureList(
                    list as List<Nothing>,
                    ui,
                    modifier,
                    e as (Any?) -> Unit,
                    analysis as (Any?) -> Unit,
                    sheet as () -> Unit,
                    arg0,
                    updateChangedFlags(dirty or 0b0001)
                )
            }
        }
    }

    /**
     * Chapter-list form with classId 0. sheet must be a MutableDoubleState, because invoke casts
     * it back to one.
     */
    constructor(ui: PlayerHub.Ui, e: Episode, analysis: Analysis?, list: List<*>, sheet: MutableDoubleState, modifier: Modifier, dirty: Int) : this(
        classId = 0,
        ui = ui,
        e = e,
        analysis = analysis,
        list = list,
        sheet = sheet,
        modifier = modifier,
        dirty = dirty
    )

    /**
     * Scripture-list form with classId 1. The three callbacks go into e, analysis and sheet, and
     * invoke casts them back to (Any?) -> Unit, (Any?) -> Unit and () -> Unit.
     */
    constructor(list: List<*>, ui: PlayerHub.Ui, modifier: Modifier, onOpen: Function1<*, *>, onPeek: Function1<*, *>, onCollapse: () -> Unit, dirty: Int) : this(
        classId = 1,
        ui = ui,
        e = onOpen,
        analysis = onPeek,
        list = list,
        sheet = onCollapse,
        modifier = modifier,
        dirty = dirty
    )
}
