/*
 * Restarts one screen composable during recomposition: invoke casts its first argument to the
 * composer and calls the screen chosen by classId with the stored nav and arg. Several ids call
 * the same screen: 2 and 3 PlaylistScreen, 4 and 5 EpisodeScreen, 6 and 7 ShowSettingsScreen, 8
 * and 9 ShowScreen. Id 11 and every unlisted id call SnipToolScreen. The second invoke argument is
 * never read.
 */
package app.galrator.android.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

import app.galrator.android.Nav

import com.calralin.mmd.SnipToolScreen

class ComposeScreenLambda(
    val nav: Nav,
    val arg: String,
    val changed: Int,
    val classId: Int,
) : (Any?, Any?) -> Unit {
    /**
     * Takes changed first and always sets classId 0, so objects built this way restart GonePage.
     */
    constructor(changed: Int, nav: Nav, arg: String) : this(nav, arg, changed, 0)

    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as ComposerImpl
        when (classId) {
            0 -> {
                val nav = nav
                val arg = arg
                // Every branch sets bit 0 of changed before updateChangedFlags, marking the
                // restarted call as forced.
                GonePage(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            // Id 1 is the only path to InstructionsScreen.
            1 -> {
                val nav = nav
                val arg = arg
                InstructionsScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            2 -> {
                val nav = nav
                val arg = arg
                PlaylistScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            3 -> {
                val nav = nav
                val arg = arg
                PlaylistScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            4 -> {
                val nav = nav
                val arg = arg
                EpisodeScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            5 -> {
                val nav = nav
                val arg = arg
                EpisodeScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            6 -> {
                val nav = nav
                val arg = arg
                ShowSettingsScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            7 -> {
                // Makes the same call as id 6, through local copies of arg, nav and changed.
                val arg = this.arg
                val nav = nav
                val changed = changed
                ShowSettingsScreen(nav, arg, composer, updateChangedFlags(changed or 1))
            }
            8 -> {
                val nav = nav
                val arg = arg
                ShowScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            9 -> {
                val nav = nav
                val arg = arg
                ShowScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            10 -> {
                val nav = nav
                val arg = arg
                SettingsPickScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            11 -> {
                val nav = nav
                val arg = arg
                // SnipToolScreen is reached by id 11 and by the else branch, so any id above 11,
                // or below 0, also lands on this screen.
                SnipToolScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
            else -> {
                val nav = nav
                val arg = arg
                SnipToolScreen(
                    nav,
                    arg,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
        }
    }
}
