/*
 * Emits the player section: a Ghost row bound to state is always shown, and the remaining rows
 * appear only while state is true. On devices whose manufacturer matches "Calralin" (ignoring case),
 * the player picker is replaced by three note rows, and flag chooses which set.
 */
package app.galrator.android.ui

import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableState
import app.kompakt.podcasts.R

class SettingsPageLambda24(
    private val flag: Boolean,
    private val state: MutableState<Boolean>,
    private val context: Context,
) : (PagedScope) -> Unit {
    override fun invoke(scope: PagedScope) {
        scope.item { Ghost("settings_play", state, 4) }
        if (state.value) {
            // Calralin devices get player notes instead of the player picker
            if (!Build.MANUFACTURER.equals("Calralin", ignoreCase = true)) {
                scope.item { PickPlayer() }
            } else if (!flag) {
                scope.item { Note(R.string.settings_player_stock_on) }
                scope.item { Note(R.string.settings_player_stock_why) }
                scope.item { Note(R.string.settings_player_stock_setup) }
            } else {
                scope.item { Note(R.string.settings_player_built_on) }
                scope.item { Note(R.string.settings_player_built_why) }
                scope.item { Note(R.string.settings_player_built_setup) }
            }
            // The themes row is added in every expanded branch.
            scope.item { ShowThemes(context) }
        }
    }
}
