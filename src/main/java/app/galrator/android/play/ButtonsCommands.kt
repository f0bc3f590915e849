/*
 * Lets one specific controller package use extra custom session commands, while every other
 * controller gets the default connection result. Each entry in NAMES becomes a custom command
 * whose action is that package name, a dot and the entry. SPEEDS is a fixed list of rates kept
 * next to those names.
 */
package app.galrator.android.play

import android.os.Bundle
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionCommands

/** Session callback that grants the app.kompaktkeys controller extra custom commands. */
class ButtonsCommands(private val hub: PlayerHub) : MediaSession.Callback {
    override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult {
        // The exact package name is compared, so any other caller falls back to the base
        // callback's default command set.
        if (controller.packageName != "app.kompaktkeys") return super.onConnect(session, controller)
        // Starts from the default session commands and adds one action per name, for example
        // "skip_ahead" becomes "app.kompaktkeys.skip_ahead", each with empty extras.
        val cmds = MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon().let { b ->
            NAMES.forEach { b.add(SessionCommand("app.kompaktkeys.$it", Bundle.EMPTY)) }; b.build()
        }
        // Only session commands are widened; the player commands stay the defaults.
        return MediaSession.ConnectionResult.accept(cmds, MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS)
    }

    companion object {
        @JvmField
        val NAMES: List<String> = listOf(
            "play", "skip_back", "skip_ahead", "next_chapter", "previous_chapter",
            "skip_intro", "speed", "sleep_15", "sleep_chapter"
        )

        /**
         * Ascending rates from normal speed (1.0) up to double speed (2.0).
         */
        @JvmField
        val SPEEDS: List<Float> = listOf(1.0f, 1.2f, 1.5f, 1.8f, 2.0f)
    }
}
