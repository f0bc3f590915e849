/*
 * Wraps one of three composable calls as a two-argument function, where classId picks MoveScreen
 * (0), MovingIn (1) or MovedOut (any other value), each given the stored activity.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import app.galrator.android.MainActivity
import app.galrator.android.MovedOut
import app.galrator.android.MoveScreen
import app.galrator.android.MovingIn

class MoveScreenLambda0(
    private val activity: MainActivity,
    private val flags: Int,
    private val classId: Int,
) : Function2<ComposerImpl, Int, Unit> {
    /**
     * The incoming changed value is not used; each call gets the stored flags with bit 1 set,
     * passed through AnchoredGroupPath.updateChangedFlags.
     */
    override fun invoke(composer: ComposerImpl, changed: Int): Unit = when (classId) {
        0 -> MoveScreen(activity, composer, AnchoredGroupPath.updateChangedFlags(flags or 1))
        1 -> MovingIn(activity, composer, AnchoredGroupPath.updateChangedFlags(flags or 1))
        else -> MovedOut(activity, composer, AnchoredGroupPath.updateChangedFlags(flags or 1))
    }
}
