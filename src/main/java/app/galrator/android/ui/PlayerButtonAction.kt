package app.galrator.android.ui

import app.galrator.android.play.PlayerHub

/**
 * Sends one playback command to the captured hub. classId 0 jumps to the next chapter, and any
 * other id toggles playback.
 */
internal class PlayerButtonAction(
    private val hub: PlayerHub,
    private val classId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                hub.nextChapter()
                return Unit
            }

            1 -> {
                hub.toggle()
                return Unit
            }

            else -> {
                hub.toggle()
                return Unit
            }
        }
    }
}
