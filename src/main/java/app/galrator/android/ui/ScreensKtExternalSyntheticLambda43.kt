/*
 * Replays a composable call with values captured earlier. The constructor used fixes `$r8$classId`
 * and the stored arguments, and invoke calls ExplicitHiddenRow or Transport with the composer it
 * is given.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import app.galrator.android.Nav
import app.galrator.android.play.PlayerHub

class `ScreensKt$$ExternalSyntheticLambda43` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Int
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Int

    constructor(value: Int, changed: Int, nav: Nav) {
        `$r8$classId` = 0
        `f$0` = value
        `f$1` = nav
        `f$2` = changed
    }

    /**
     * The fields are assigned in a different order here, but invoke reads `f$0` as the Int and
     * `f$1` as the object in both branches.
     */
    constructor(ui: PlayerHub.Ui, value: Int, changed: Int) {
        `$r8$classId` = 1
        `f$1` = ui
        `f$0` = value
        `f$2` = changed
    }

    override fun invoke(composerArg: Any?, flags: Any?): Any? {
        val composer = composerArg as ComposerImpl
        when (`$r8$classId`) {
            0 -> {
                // Setting the lowest bit before updateChangedFlags turns a stored 6 into 7 and
                // leaves 7 as 7.
                val changedFlags = AnchoredGroupPath.updateChangedFlags(`f$2` or 1)
                ScreensKt.ExplicitHiddenRow(`f$0`, `f$1` as Nav, composer, changedFlags)
            }
            else -> {
                val changedFlags = AnchoredGroupPath.updateChangedFlags(`f$2` or 1)
                PlayingScreenKt.Transport(`f$1` as PlayerHub.Ui, `f$0`, composer, changedFlags)
            }
        }
        return Unit
    }
}
