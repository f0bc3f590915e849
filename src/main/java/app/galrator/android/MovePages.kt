/*
 * The page MainActivity shows while the Move state is not NONE: MovingIn runs the move of the old
 * app's data into this one and follows its progress, offering a retry or a start without moving
 * when it fails; MovedOut tells that the data now lives in the new app and offers to remove this one.
 */
package app.galrator.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.galrator.android.ui.ActionRow
import app.galrator.android.ui.CounterAction
import app.galrator.android.ui.MoveScreenLambda3
import app.galrator.android.ui.Note
import app.galrator.android.ui.Title
import app.galrator.android.ui.moveInAndReport
import app.galrator.android.ui.showMoveProgress
import app.kompakt.podcasts.R

/** The move page for the current [Move.state] of [activity]. */
@Composable
fun MoveScreen(activity: MainActivity) {
    Column(Modifier.fillMaxSize().background(Color.White)) {
        if (Move.state == Move.State.MOVED_OUT) MovedOut(activity) else MovingIn(activity)
    }
}

/** Runs the move once per attempt and shows its progress, or why it failed with a retry. */
@Composable
fun MovingIn(activity: MainActivity) {
    val attempt = remember { mutableIntStateOf(0) }
    val failed = remember { mutableStateOf<String?>(null) }
    val shown = remember { mutableStateOf("") }
    val prog = remember(attempt.intValue) { Move.Progress() }
    LaunchedEffect(attempt.intValue) { moveInAndReport(failed, activity, prog) }
    val reason = failed.value
    if (reason == null) {
        LaunchedEffect(prog) { showMoveProgress(shown, prog) }
        Title(shown.value)
    } else {
        Title(reason)
        ActionRow(moveText(R.string.home_move_err_stopped), CounterAction(attempt, 0))
        ActionRow(moveText(R.string.home_move_start_without), MoveScreenLambda3(activity, 0))
    }
}

/** Says the data moved to the new app and offers to uninstall this one. */
@Composable
fun MovedOut(activity: MainActivity) {
    Note(moveText(R.string.home_moved_open))
    ActionRow(moveText(R.string.home_moved_remove), MoveScreenLambda3(activity, 1))
}

/** The string [id] from the loaded resources, else from the bundled English table. */
private fun moveText(id: Int): String = Words.resources?.getString(id)
    ?: Words.English.format(emptyArray(), Words.English.strings[Words.English.names[id]] ?: "")
