/*
 * Saves a picked count into the settings field chosen by classId, then runs the callback: 0 sets
 * skipBack, 1 skipForward, 2 feedLimit, and any other value refreshHours.
 */
package app.galrator.android.ui

import app.galrator.android.GalratorApp

internal class SettingsPickCountAction(private val count: Int, private val classId: Int, private val function: () -> Unit) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                GalratorApp.settings.update { copy(skipBack = count) }
                function()
            }
            1 -> {
                GalratorApp.settings.update { copy(skipForward = count) }
                function()
            }
            2 -> {
                GalratorApp.settings.update { copy(feedLimit = count) }
                function()
            }
            else -> {
                GalratorApp.settings.update { copy(refreshHours = count) }
                // Only a refresh interval change schedules a refresh, and it does so before the
                // callback runs.
                GalratorApp.scheduleRefresh(GalratorApp.app)
                function()
            }
        }
    }

}
