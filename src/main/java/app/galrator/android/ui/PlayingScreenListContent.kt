/*
 * Stores the arguments of one ChapterList or ScriptureList call, and invoke makes that call. classId selects the call. The fields are loosely typed (Any?, List<*>,
 * Any?) so both calls fit one class, and their meaning depends on the constructor. For example, e
 * is an Episode for the chapter list but a callback for the scripture list.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.ui.Modifier
import app.galrator.android.model.Analysis
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Scripture
import app.galrator.android.play.PlayerHub

/** Draws [ChapterList] or [ScriptureList] with the arguments it was built with. */
internal class PlayingScreenListContent private constructor(
    val classId: Int,
    val ui: PlayerHub.Ui,
    val e: Any?,
    val analysis: Any?,
    val list: List<*>,
    val sheet: Any?,
    val modifier: Modifier,
    val dirty: Int,
) {
    /**
     * The casts are unchecked and only hold because each constructor fixes classId together with
     * the field types that invoke casts back to. A mismatch fails at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> run {
                ChapterList(
                    ui,
                    e as Episode,
                    analysis as Analysis?,
                    list as List<Chapter>,
                    sheet as MutableDoubleState,
                    modifier,
                )
            }

            else -> run {
                ScriptureList(
                    list as List<Scripture.Passage>,
                    ui,
                    modifier,
                    e as (Any?) -> Unit,
                    analysis as (Any?) -> Unit,
                    sheet as () -> Unit,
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
