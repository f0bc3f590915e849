/*
 * Maps a selector fixed at construction to one navigation action, so a single no-argument callback
 * class can serve many click handlers. Each invoke either goes back on the shared Nav or opens a
 * particular Screen on it. The selector never changes after construction, so an instance always
 * performs the same action on every call.
 */
package app.galrator.android.ui

import app.galrator.android.Nav
import app.galrator.android.Screen

internal class NavigateAction(
    private val classId: Int,
    private val nav: Nav,
) : Function0<Unit> {
    override fun invoke() {
        // Any classId outside 0..28, including a negative one, reaches the else branch and opens
        // SettingsSearch.
        when (classId) {
            0 -> nav.back()
            // Selectors 0, 1, 3 and 8 all go back, and 14 and 17 both open SettingsTranscription,
            // so distinct ids can share one action.
            1 -> nav.back()
            2 -> nav.open(Screen.Playing)
            3 -> nav.back()
            4 -> nav.open(Screen.SettingsClean)
            5 -> nav.open(Screen.EpisodeSearch)
            6 -> nav.open(Screen.Settings)
            7 -> nav.open(Screen.Add)
            8 -> nav.back()
            9 -> nav.open(Screen.Report)
            10 -> nav.open(Screen.SettingsLegal)
            11 -> nav.open(Screen.Coffee)
            12 -> nav.open(Screen.ScanSetup)
            13 -> nav.open(Screen.SettingsEditor)
            14 -> nav.open(Screen.SettingsTranscription)
            // The SettingsPick selectors differ only in the string key they pass, for example
            // "newShows" for 15 and "order" for 20.
            15 -> nav.open(Screen.SettingsPick("newShows"))
            16 -> nav.open(Screen.Instructions(null))
            17 -> nav.open(Screen.SettingsTranscription)
            18 -> nav.open(Screen.GeminiKey)
            19 -> nav.open(Screen.SignIn)
            20 -> nav.open(Screen.SettingsPick("order"))
            21 -> nav.open(Screen.SettingsPick("perShow"))
            22 -> nav.open(Screen.SettingsPick("newEpisodes"))
            23 -> nav.open(Screen.SettingsPick("refresh"))
            24 -> nav.open(Screen.SettingsTabs)
            25 -> nav.open(Screen.SettingsPick("speed"))
            26 -> nav.open(Screen.SettingsPick("skipBack"))
            27 -> nav.open(Screen.SettingsPick("skipAhead"))
            28 -> nav.open(Screen.SettingsBackground)
            else -> nav.open(Screen.SettingsSearch)
        }
    }
}
