/*
 * Wraps one of three composable calls as a content lambda, where classId picks MoveScreen
 * (0), MovingIn (1) or MovedOut (any other value), each given the stored activity.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import app.galrator.android.MainActivity
import app.galrator.android.MovedOut
import app.galrator.android.MoveScreen
import app.galrator.android.MovingIn

class MovePageContent(
    private val activity: MainActivity,
    private val classId: Int,
) {
    /** Draws the page that classId picks for the stored activity. */
    @Composable
    operator fun invoke(): Unit = when (classId) {
        0 -> MoveScreen(activity)
        1 -> MovingIn(activity)
        else -> MovedOut(activity)
    }
}
