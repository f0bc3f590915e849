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
import androidx.media3.session.SessionResult
import app.galrator.android.settings
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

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

    /** Runs one of the controller app's commands on the hub; an unknown action is not supported. */
    override fun onCustomCommand(
        session: MediaSession, controller: MediaSession.ControllerInfo, customCommand: SessionCommand, args: Bundle,
    ): ListenableFuture<SessionResult> {
        val ui = hub.ui.value
        when (customCommand.customAction.removePrefix("app.kompaktkeys.")) {
            "play" -> hub.toggle()
            "skip_back" -> hub.skipBy(-settings.v.skipBack)
            "skip_ahead" -> hub.skipBy(settings.v.skipForward)
            "next_chapter" -> hub.nextChapter()
            // Back to the start of this chapter, or of the one before when within 3 s of its start.
            "previous_chapter" -> ui.chapterIndex?.let { i ->
                val back = if (ui.position - ui.chapters[i].start < 3 && i > 0) i - 1 else i
                hub.seek(ui.chapters[back].start)
            }
            "skip_intro" -> ui.skips.firstOrNull { it.id == "intro" || it.kind == "intro" }
                ?.takeIf { ui.position < it.end }?.let { hub.seek(it.end) }
            // The next rate up the list, after 2.0 back to 1.0.
            "speed" -> hub.setSpeed(SPEEDS.firstOrNull { it > ui.speed + 0.01f } ?: SPEEDS.first())
            "sleep_15" -> hub.setSleep(15, false)
            "sleep_chapter" -> hub.setSleepEndOfChapter()
            else -> return Futures.immediateFuture(SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED))
        }
        return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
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
