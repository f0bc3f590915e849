/*
 * Click callback for two jobs. For classId 0 it either toggles an episode in a Picking selection
 * or opens that episode's screen. For any other id it nudges playback speed by 0.1 and applies it
 * through audioSheetApply. The first constructor fixes classId 0; the second takes the id from its
 * changed argument, so 1 means slower and any other value faster.
 */
package app.galrator.android.ui

import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.model.Episode
import app.galrator.android.model.Podcast
import app.galrator.android.play.PlayerHub

class PickOrOpenLambda private constructor(
    val flag: Boolean,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val classId: Int,
) : () -> Unit {
    constructor(
        nav: Nav,
        episode: Episode,
        picking: Picking?,
        pickMode: Boolean,
    ) : this(
        flag = pickMode,
        first = picking,
        second = episode,
        third = nav,
        classId = 0,
    )

    constructor(
        ui: PlayerHub.Ui,
        hub: PlayerHub,
        flag: Boolean,
        podcast: Podcast,
        changed: Int,
    ) : this(
        flag = flag,
        first = ui,
        second = hub,
        third = podcast,
        classId = changed,
    )

    override fun invoke() {
        when (classId) {
            0 -> {
                val e = second as Episode
                // In pick mode the id is added if absent and removed if present; for example,
                // picked {a} becomes {a, b} for b and {} for a. A new value is assigned to picked
                // each time.
                if (flag) {
                    val picking = first as Picking
                    val id = e.id
                    picking.picked =
                        if (id in picking.picked) {
                            picking.picked - id
                        } else {
                            picking.picked + id
                        }
                } else {
                    (third as Nav).open(Screen.Episode(e.id))
                }
            }
            1 -> {
                // Speed is read from the Ui value held here, so 1.0 becomes 0.9; the other branch
                // turns it into 1.1.
                val current = (first as PlayerHub.Ui).speed - 0.1f
                val speed = second as PlayerHub
                val flag = flag
                val podcast = third as Podcast
                audioSheetApply(current, podcast, speed, flag)
            }
            else -> {
                val current = (first as PlayerHub.Ui).speed + 0.1f
                val speed = second as PlayerHub
                val flag = flag
                val podcast = third as Podcast
                audioSheetApply(current, podcast, speed, flag)
            }
        }
    }
}
