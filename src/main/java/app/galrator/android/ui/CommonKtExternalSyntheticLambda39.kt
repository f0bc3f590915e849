/*
 * Re-invokes one of eight composables with two stored arguments when Compose calls it, taking the
 * composer from invoke's first argument and ignoring the second. The classId given at construction
 * picks the target in a when. First and second are then cast to that target's parameter types, so
 * the pair stored must match the id or the cast throws at runtime.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.galrator.android.Nav
import app.galrator.android.feeds.SearchResult
import app.galrator.android.model.Episode
import app.galrator.android.play.NoticeGate.Ticket
import app.galrator.android.play.PlayerHub.Ui
import kotlin.text.ContentRows

/**
 * Restart lambda for composables that take two captured values;
 * [classId] selects which composable is recomposed.
 */
class CommonKtExternalSyntheticLambda39(
    val first: Any?,
    val second: Any?,
    val changed: Int,
    val classId: Int,
) : (Any?, Any?) -> Any? {

    /**
     * This constructor swaps its inputs so nav lands in second, which is where ids 0, 2, 6 and the
     * else branch read a Nav.
     */
    constructor(nav: Nav, value: Any?, changed: Int, classId: Int) : this(value, nav, changed, classId)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        // OR-ing in 1 sets bit 0 of changed before updateChangedFlags, and every branch receives
        // the same resulting flags.
        val flags = updateChangedFlags(changed or 1)
        when (classId) {
            0 -> RowAction(first as Episode, second as Nav, composer, flags)
            1 -> ContentRows(first as Content, second as Modifier, composer, flags)
            // Ids 2, 6 and the else branch pass second before first, so call order differs from
            // storage order; any id outside 0 to 6 reaches ShowPreviewScreen.
            2 -> DocumentScreen(second as Nav, first as Document, composer, flags)
            3 -> NoticeControls(first as Ticket, second as () -> Unit, composer, flags)
            4 -> SheetFrame(first as () -> Unit, second as ComposableLambdaImpl, composer, flags)
            5 -> SleepSheet(first as Ui, second as () -> Unit, composer, flags)
            6 -> AddToPlaylistScreen(second as Nav, first as ArrayList<Episode>, composer, flags)
            else -> ShowPreviewScreen(second as Nav, first as SearchResult, composer, flags)
        }
        return Unit
    }
}
