/*
 * Wraps an ExoPlayer so that play and every seek or skip request goes to PlayerHub instead of
 * the wrapped player. Forward, back, next and previous all become relative skips, using distances
 * read from settings.v. Absolute seeks are converted from milliseconds to seconds. Next and
 * previous are always reported as available, so controllers offer them as skip buttons.
 */
package app.galrator.android.play

import androidx.annotation.OptIn
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import app.galrator.android.settings

/** Player wrapper that routes play and seek/skip commands to PlayerHub and always
 *  advertises next/previous so they can be used as skip buttons. */
@OptIn(UnstableApi::class)
class Controls(private val window: ExoPlayer, private val hub: PlayerHub) : ForwardingPlayer(window) {
    override fun play() = hub.resume()
    override fun seekForward() = hub.skipBy(settings.v.skipForward)
    /**
     * The backward distance is negated here, so hub.skipBy gets a negative offset when moving
     * back.
     */
    override fun seekBack() = hub.skipBy(-settings.v.skipBack)
    override fun seekToNext() = hub.skipBy(settings.v.skipForward)
    /**
     * Item-level next and previous reuse the same skips, so these calls never change the media
     * item.
     */
    override fun seekToNextMediaItem() = seekToNext()
    override fun seekToPrevious() = hub.skipBy(-settings.v.skipBack)
    override fun seekToPreviousMediaItem() = seekToPrevious()
    /**
     * Milliseconds are divided as a Double, so 90500 ms becomes 90.5 seconds.
     */
    override fun seekTo(positionMs: Long) = hub.seek(positionMs / 1000.0)
    /**
     * The media item index is ignored; only the position is passed on.
     */
    override fun seekTo(mediaItemIndex: Int, positionMs: Long) = hub.seek(positionMs / 1000.0)
    /**
     * This must stay in step with isCommandAvailable below, so controllers see the same answer
     * from both.
     */
    override fun getAvailableCommands(): Player.Commands = super.getAvailableCommands().buildUpon()
        .addAll(Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_PREVIOUS).build()
    override fun isCommandAvailable(command: Int) = command == Player.COMMAND_SEEK_TO_NEXT || command == Player.COMMAND_SEEK_TO_PREVIOUS || super.isCommandAvailable(command)
}
