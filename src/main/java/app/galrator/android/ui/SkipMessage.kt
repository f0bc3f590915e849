/*
 * Handles a player message by posting a task, built from the captured hub and Skip, to the hub's
 * main handler; the message type and payload are ignored.
 */
package app.galrator.android.ui

import androidx.media3.exoplayer.PlayerMessage
import app.galrator.android.play.PlayerHub
import app.galrator.android.play.Skip

class SkipMessage(
    @JvmField val hub: PlayerHub,
    @JvmField val skip: Skip,
) : PlayerMessage.Target {

    override fun handleMessage(messageType: Int, message: Any?) {
        hub.main.post { hub.skipOver(skip) }
    }
}
