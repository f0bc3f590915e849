/*
 * Holds single-call helpers that set JobInfo.Builder options: one marks a job important while in
 * the foreground, and one sets its required network.
 */
package app.galrator.android.play

import android.app.job.JobInfo
import android.net.NetworkRequest

internal object HeadphonesApiModelOutline0 {
    fun setImportantWhileForeground(builder: JobInfo.Builder) {
        builder.setImportantWhileForeground(true)
    }

    fun setRequiredNetwork(builder: JobInfo.Builder, request: NetworkRequest) {
        builder.setRequiredNetwork(request)
    }
}
