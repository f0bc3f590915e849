/*
 * Saves a picked count into the settings field chosen by classId, then runs the callback: 0 sets
 * podcastCount, 1 resultCount, 2 episodeCount, and any other value queueLimit.
 */
package app.galrator.android.ui

import app.galrator.android.GalratorApp

private class SettingsPickCountAction(private val count: Int, private val classId: Int, private val function: () -> Unit) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                GalratorApp.settings.update { it.copy(podcastCount = count) }
                function()
            }
            1 -> {
                GalratorApp.settings.update { it.copy(resultCount = count) }
                function()
            }
            2 -> {
                GalratorApp.settings.update { it.copy(episodeCount = count) }
                function()
            }
            else -> {
                GalratorApp.settings.update { it.copy(queueLimit = count) }
                // Only a queue limit change schedules a refresh, and it does so before the
                // callback runs.
                GalratorApp.scheduleRefresh(GalratorApp.app)
                function()
            }
        }
    }

}
