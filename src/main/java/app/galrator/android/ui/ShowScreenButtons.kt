/*
 * Draws two icon buttons for a show screen. One refreshes the show with this id in the caller's
 * coroutine scope, and the other opens that show's settings screen. The shared checking state
 * blocks new refresh taps and shows a small spinner in place of the refresh icon while a refresh
 * runs.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.edit.SnipWriter
import app.galrator.android.checkedText
import app.galrator.android.model.Checked
import app.galrator.android.model.Library

@Composable
internal fun ShowScreenButtons(
    scope: CoroutineScope,
    lib: Library,
    id: String,
    nav: Nav,
    checking: MutableState<Boolean>
) {
    IconButton(onClick = {
        if (!checking.value) {
            scope.launch {
                checking.value = true
                // runCatching turns any exception from refresh into a failed result, so the steps
                // below still run.
                val res = runCatching { lib.refresh(id) }
                // A failed refresh reports zero new items and is flagged as failed.
                val checked = Checked(res.getOrDefault(0), 1, if (res.isFailure) 1 else 0)
                val text = checked.checkedText(Actions.online(GalratorApp.app))
                Feedback.show(text)
                // This runs after every refresh, whether it succeeded or failed.
                SnipWriter.kick(GalratorApp.app)
                // Clearing the flag last brings back the refresh icon and accepts taps again.
                checking.value = false
            }
        }
    }) {
        if (checking.value) CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
        else Icon(Icons.Rounded.Refresh, null)
    }
    IconButton(onClick = { nav.open(Screen.ShowSettings(id)) }) {
        Icon(Icons.Rounded.Settings, null)
    }
}
