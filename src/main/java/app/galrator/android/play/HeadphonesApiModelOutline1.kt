/*
 * Fetches all recorded past process exits for the app's own package, across every process, with no
 * limit on the count.
 */
package app.galrator.android.play

import android.app.ActivityManager
import android.app.ApplicationExitInfo

internal object HeadphonesApiModelOutline1 {
    fun historicalProcessExitReasons(manager: ActivityManager): MutableList<ApplicationExitInfo> = manager.getHistoricalProcessExitReasons(null, 0, 0)
}
