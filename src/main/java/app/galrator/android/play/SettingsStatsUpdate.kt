/*
 * Settings transform that adds the deltas fixed at construction to the stored totals, so applying
 * one instance twice adds them twice.
 */
package app.galrator.android.play

import app.galrator.android.model.Settings

// adds saved time and muted words to the stats.
class SettingsStatsUpdate(private val timeDelta: Double, private val wordsDelta: Int) :
    (Settings.Values) -> Settings.Values {
    override fun invoke(values: Settings.Values): Settings.Values = values.copy(
        timeSaved = values.timeSaved + timeDelta,
        wordsMuted = values.wordsMuted + wordsDelta,
    )
}
