/*
 * The small icons the shared UI draws: drawn with Material's vectors or a few strokes, all black
 * on white for the e-ink screen. Each takes its size where callers pass one.
 */
package app.galrator.android.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The delete (bin) vector, used by swipe buttons. */
val Delete: ImageVector get() = Icons.Filled.Delete

/** The sliders of a settings button. */
val SlidersIcon: ImageVector get() = Icons.Filled.Tune

/** The magnifier of the search button. */
@Composable
fun IconSearch() {
    Icon(Icons.Filled.Search, null, tint = Color.Black)
}

/** The gear of the settings button. */
@Composable
fun IconSettings() {
    Icon(Icons.Filled.Settings, null, tint = Color.Black)
}

/** A magnifier of [size]. */
@Composable
fun Magnifier(size: Dp = 24.dp) {
    Icon(Icons.Filled.Search, null, Modifier.size(size), tint = Color.Black)
}

/** The back arrow of a top bar (DocLambda's case 7). */
@Composable
fun BackArrow() {
    Canvas(Modifier.size(16.dp)) { DocLambda(7)(this) }
}

/** The close cross (DocLambda's case 5). */
@Composable
fun CloseX(modifier: Modifier = Modifier) {
    Canvas(modifier.size(14.dp)) { DocLambda(5)(this) }
}

/** A dotted rule across the width it is given (DocLambda's case 6). */
@Composable
fun Dotted(modifier: Modifier = Modifier) {
    Canvas(modifier) { DocLambda(6)(this) }
}

/** A small filled triangle pointing up when [up], else down (expand/collapse). */
@Composable
fun Triangle(up: Boolean) {
    Canvas(Modifier.size(10.dp)) {
        val path = Path().apply {
            if (up) {
                moveTo(0f, size.height); lineTo(size.width, size.height); lineTo(size.width / 2, 0f)
            } else {
                moveTo(0f, 0f); lineTo(size.width, 0f); lineTo(size.width / 2, size.height)
            }
            close()
        }
        drawPath(path, Color.Black)
    }
}

/** The refresh arrows; grey while [spinning] (a check is running). */
@Composable
fun RefreshIcon(spinning: Boolean) {
    Icon(Icons.Filled.Refresh, null, tint = if (spinning) Color.Gray else Color.Black)
}

/** Play, or pause while [playing], at [size] (0 takes 24 dp). */
@Composable
fun PlayPauseIcon(playing: Boolean, size: Dp = 0.dp) {
    val side = if (size > 0.dp) size else 24.dp
    Icon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, Modifier.size(side), tint = Color.Black)
}

/** The overflow dots, at [size] (0 takes 24 dp). */
@Composable
fun MoreIcon(size: Dp = 0.dp) {
    Icon(Icons.Filled.MoreVert, null, Modifier.size(if (size > 0.dp) size else 24.dp), tint = Color.Black)
}

/** A link mark in [tint], at [size] (0 takes 16 dp). */
@Composable
fun LinkIcon(tint: Color = Color.Black, size: Dp = 0.dp) {
    Icon(Icons.Filled.Link, null, Modifier.size(if (size > 0.dp) size else 16.dp), tint = tint)
}

/** A pick mark: a ring, filled with a tick when [on]; [size] 0 takes the default 24 dp. */
@Composable
fun PickMark(on: Boolean, size: Dp = 0.dp) {
    val side = if (size > 0.dp) size else 24.dp
    Canvas(Modifier.size(side).semantics { selected = on }) {
        val r = this.size.minDimension / 2
        if (on) {
            drawCircle(Color.Black, r)
            val tick = Path().apply {
                moveTo(r * 0.55f, r * 1.0f); lineTo(r * 0.85f, r * 1.35f); lineTo(r * 1.45f, r * 0.65f)
            }
            drawPath(tick, Color.White, style = Stroke(2.dp.toPx()))
        } else {
            drawCircle(Color.Black, r - 1.dp.toPx(), style = Stroke(1.5.dp.toPx()))
        }
    }
}
