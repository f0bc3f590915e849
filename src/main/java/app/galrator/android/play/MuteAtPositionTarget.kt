/*
 * Player message target that, when delivered, converts the player's millisecond position to
 * seconds and hands the hub a mute position.
 */
package app.galrator.android.play

import androidx.media3.exoplayer.PlayerMessage

// snaps to the scheduled position when the player is within half a second of it.
class MuteAtPositionTarget(
    private val hub: PlayerHub,
    private val position: Double,
) : PlayerMessage.Target {
    override fun handleMessage(messageType: Int, payload: Any?) {
        val now = hub.player.currentPosition / 1000.0
        // For example, scheduled 10.0 with the player at 10.3 mutes at 10.0, and with the player
        // at 10.6 mutes at 10.6.
        hub.applyMute(if (kotlin.math.abs(now - position) < 0.5) position else now)
    }
}
