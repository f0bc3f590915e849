/*
 * Action picked by classId: 0 skips the move, clears its state, starts the app and recreates the
 * activity, and any other value opens the uninstall prompt for this package.
 */
package app.galrator.android.ui

import android.content.Intent
import android.net.Uri
import app.galrator.android.GalratorApp
import app.galrator.android.MainActivity
import app.galrator.android.Move

class MoveScreenLambda3(
    private val activity: MainActivity,
    private val classId: Int,
) : Function0<Unit> {
    override fun invoke(): Unit = when (classId) {
        0 -> {
            Move.skip(activity)
            Move.state = Move.State.NONE
            (activity.application as GalratorApp).start()
            // Recreation comes after the state is NONE and the app has started, so the rebuilt
            // activity sees both.
            activity.recreate()
        }
        else -> activity.run {
            // ACTION_DELETE with a package: URI for the app's own package name asks the system to
            // uninstall this app.
            startActivity(
                Intent(
                    Intent.ACTION_DELETE,
                    Uri.parse("package:$packageName"),
                )
            )
        }
    }
}
