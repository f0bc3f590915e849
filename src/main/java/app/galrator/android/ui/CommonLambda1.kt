/*
 * Wraps a call to one of four composables as a (ComposerImpl, Int) content lambda. It holds the
 * arguments captured at construction and casts them back to the types each composable takes on
 * every invoke, with classId choosing the composable.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import app.galrator.android.Nav

internal class CommonLambda1(
    private val classId: Int,
    private val first: Any,
    private val second: Any,
    private val function: Any,
    private val i: Int,
    private val i1: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, integer: Int) {
        when (classId) {
            // Bit 0 is set on the stored flags before they pass through updateChangedFlags, and
            // the integer given to invoke is not used.
            0 -> Bar(first as String, second as Nav, function as Function2<ComposerImpl,Int,Unit>, composer, updateChangedFlags(i or 0x1), i1)
            1 -> PaneHeader(first as String, second as Function0<Unit>, function as Function2<ComposerImpl,Int,Unit>, composer, updateChangedFlags(i or 0x1), i1)
            // Here i is a plain argument and i1 carries the flags, the reverse of the other
            // branches. PickHeader also takes second before first.
            2 -> ShowTileRow(first as List<Nothing>, second as Nav, i, function as Function0<Unit>, composer, updateChangedFlags(i1 or 0x1))
            else -> PickHeader(second as Picking, first as String, function as Function0<Unit>, composer, updateChangedFlags(i or 0x1), i1)
        }
    }
}
