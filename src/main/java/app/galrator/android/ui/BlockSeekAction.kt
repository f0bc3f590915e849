/*
 * Turns a tap on a transcript block into player actions. tag 0 means the block plays from its
 * start, and any other tag plays the block's cut. markPickedMoment always runs first.
 */
package app.galrator.android.ui

import app.galrator.android.play.PlayerHub

class BlockSeekAction(
    private val markPickedMoment: () -> kotlin.Unit,
    private val hub: PlayerHub,
    private val block: Block,
    private val tag: Int,
): kotlin.Function0<kotlin.Unit> {
    public override fun invoke() {
        when(tag) {
            0 -> {
                markPickedMoment()
                hub.seek(block.start)
                // The toggle runs only when the player is paused, so a block tapped during
                // playback never pauses it.
                if (!hub.player.isPlaying) {
                    hub.toggle()
                }
            }
            else -> {
                markPickedMoment()
                // Non-zero tags require the block to be a Block.Cut, because the cast throws for
                // any other block.
                hub.playCut((block as Block.Cut).skip.id)
            }
        }
    }
}
