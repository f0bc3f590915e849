/*
 * Refreshes all feeds, clears the checking flag, and shows a message built from the refresh count
 * and online state. It then starts the work service.
 */
package app.galrator.android

import app.galrator.android.edit.SnipWriter
import app.galrator.android.ui.Feedback

suspend fun Actions.checkForNew() {
    val n = lib.refreshAll()
    checking.value = false
    Feedback.show(n.checkedText(online(app)))
    SnipWriter.kick(app)
}
