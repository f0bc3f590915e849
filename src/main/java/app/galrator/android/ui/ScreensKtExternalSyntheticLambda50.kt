/*
 * Replays one of two composables with four captured values. `$r8$classId` 0 calls SavedTally with
 * the Double, the nullable Int and the Boolean, and 1 calls ClockReadouts with the Ui, the Boolean
 * and the Double.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import app.galrator.android.play.PlayerHub

class `ScreensKt$$ExternalSyntheticLambda50` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Double
    @JvmField val `f$1`: Any?
    @JvmField val `f$2`: Boolean
    @JvmField val `f$3`: Int

    /**
     * count is stored as Any? and cast back to Int? in invoke, so a null count reaches SavedTally
     * as null.
     */
    constructor(value: Double, count: Int?, flag: Boolean, changed: Int) {
        `$r8$classId` = 0
        `f$0` = value
        `f$1` = count
        `f$2` = flag
        `f$3` = changed
    }

    /**
     * The arguments arrive in a different order, but each one lands in the field of matching type,
     * so invoke reads both variants the same way.
     */
    constructor(ui: PlayerHub.Ui, flag: Boolean, value: Double, changed: Int) {
        `$r8$classId` = 1
        `f$1` = ui
        `f$2` = flag
        `f$0` = value
        `f$3` = changed
    }

    override fun invoke(composerArg: Any?, flags: Any?): Any? {
        when (`$r8$classId`) {
            0 -> {
                val composer = composerArg as ComposerImpl
                // Both branches set the lowest bit of the stored flags before updateChangedFlags,
                // so a stored 4 becomes 5.
                val changedFlags = AnchoredGroupPath.updateChangedFlags(`f$3` or 1)
                SavedTally(`f$0`, `f$1` as Int?, `f$2`, composer, changedFlags)
            }
            else -> {
                val composer = composerArg as ComposerImpl
                val changedFlags = AnchoredGroupPath.updateChangedFlags(`f$3` or 1)
                ClockReadouts(`f$1` as PlayerHub.Ui, `f$2`, `f$0`, composer, changedFlags)
            }
        }
        return Unit
    }
}
