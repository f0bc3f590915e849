/*
 * One boolean callback serves two switches, selected by classId. Each call first writes the new
 * value into the app settings and then sets it on the live player or boost, so the stored setting
 * and the running playback match.
 */
package app.galrator.android.ui

import app.galrator.android.GalratorApp
import app.galrator.android.play.PlayerHub

/** Player toggles that are saved to the settings and applied right away:
 * skip silence (0) and the loudness boost (other ids). */
internal class PlayingScreenToggleAction(
    private val scope: PlayerHub,
    private val classId: Int
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // Any classId other than 0 falls through to the loudness branch.
        when (classId) {
            0 -> run<kotlin.Unit> {
                GalratorApp.settings.update { copy(smartSpeed = p1) }
                scope.player.skipSilenceEnabled = p1
            }

            else -> run<kotlin.Unit> {
                GalratorApp.settings.update { copy(voiceBoost = p1) }
                scope.boost.on = p1
            }
        }
    }
}
