/*
 * The episode and position are read from GalratorApp.app at click time rather than passed in, so
 * a click always acts on whatever is playing at that moment. onDismiss runs first in both
 * branches, so the menu closes before any save or navigation.
 */
package app.galrator.android.ui

import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen

/** Snip actions from the player's menu: snip the current moment (0) or open the snip list (other ids).
 * A moment with a transcript opens the snip editor; otherwise the last 30 seconds are saved at once. */
internal class PlayingScreenSnipAction(
    private val function: () -> Unit,
    private val nav: Nav,
    private val classId: Int,
) : () -> Unit {

    override fun invoke() {
        val onDismiss = function
        val nav = nav
        run<kotlin.Unit> {
            when (classId) {
                0 -> run {
                    onDismiss()
                    val a = Actions
                    val c = GalratorApp
                    val id = c.player.ui.value.episodeId
                    // With no current episode, or an id the library no longer resolves, the menu
                    // still closes but nothing is saved or opened.
                    if (id != null) {
                        val e = c.lib.episode(id)
                        if (e != null) {
                            // The position is converted from milliseconds to seconds, so 95_500
                            // becomes 95.5.
                            val at = c.player.player.currentPosition / 1_000.0
                            val tx = c.lib.analysis(e.id)?.transcript
                            // isNullOrEmpty treats an empty transcript the same as a missing one,
                            // so both cases take the quick-save path.
                            if (!tx.isNullOrEmpty()) {
                                // A transcript exists, so the editor picks the span.
                                nav.open(Screen.SnipEdit(at, e.id, null))
                            } else {
                                // The saved span starts 30 seconds back and is clamped at 0. At
                                // 95.5 it covers 65.5 to 95.5, and at 12.0 it covers 0.0 to 12.0.
                                a.saveSnip(
                                    Math.max(
                                        0.0,
                                        at - 30.0
                                    ), at, e.id, "", null
                                )
                            }
                        }
                    }
                }

                else -> run {
                    onDismiss()
                    nav.open(Screen.Snips)
                }
            }
        }
    }
}
