/*
 * Handles a player message by posting a task, built from the captured hub and Skip, to the hub's
 * main handler; the message type and payload are ignored.
 */
package app.galrator.android.ui

import androidx.media3.exoplayer.PlayerMessage
import app.galrator.android.play.PlayerHub
import app.galrator.android.play.Skip

class `ScreensKt$$ExternalSyntheticLambda46`(
    @JvmField val `f$0`: Any?,
    @JvmField val `f$1`: Any?,
) : PlayerMessage.Target {

    override fun handleMessage(messageType: Int, message: Any?) {
        val hub = `f$0` as PlayerHub
        hub.main.post { hub.skipOver(`f$1` as Skip) }
    }
}
