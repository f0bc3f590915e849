/*
 * The media3 session service that plays episodes in the background: its session wraps the hub's
 * ExoPlayer in Controls (so controllers' play, seek, next and previous go through the hub) and
 * answers controllers through ButtonsCommands. media3 shows the playback notification and keeps
 * the service in the foreground while playing; a refused foreground start is offered as a trip
 * to the background-play settings.
 */
package app.galrator.android.play

import android.app.PendingIntent
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import app.galrator.android.GalratorApp
import app.galrator.android.model.Problems

/** Background playback: the media session and its notification. */
@OptIn(UnstableApi::class)
class PlaybackService : MediaSessionService() {
    companion object {
        /** The service while it runs, else null. */
        @Volatile var running: PlaybackService? = null

        /** The running service's media session. */
        lateinit var session: MediaSession
    }

    override fun onCreate() {
        super.onCreate()
        val hub = GalratorApp.player
        val open = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        session = MediaSession.Builder(this, Controls(hub.player, hub))
            .setCallback(ButtonsCommands(hub))
            .apply { open?.let { setSessionActivity(it) } }
            .build()
        // media3's notification manager looks after added sessions only: it posts their notification
        // and puts the service in the foreground while playing.
        addSession(session)
        running = this
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession = session

    /** Shows or updates the notification; when the system refuses a foreground start, notes it. */
    override fun onUpdateNotification(session: MediaSession, startInForegroundRequired: Boolean) {
        try {
            super.onUpdateNotification(session, startInForegroundRequired)
        } catch (e: IllegalStateException) {
            // ForegroundServiceStartNotAllowedException (API 31+) is an IllegalStateException.
            Problems.note("Playback service", e)
            BackgroundPlay.check(this)
        }
    }

    override fun onDestroy() {
        running = null
        session.release()
        super.onDestroy()
    }
}
