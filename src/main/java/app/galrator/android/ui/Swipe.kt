/*
 * A list row that swipes left to reveal its buttons (SwipeButton), and deletes on a long swipe.
 * Only one row is open at a time: RowSwipe.openId holds the open row's key. A tap on the row runs
 * its click only while no row is open; otherwise it closes the open one.
 */
package app.galrator.android.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calralin.mmd.components.text.TextMMD

/** How far a row opens when no width is given: room for two buttons. */
private val SwipeReveal = 160.dp

/**
 * A row keyed by [key] (unique in the app while shown). With [enabled], a left swipe past the
 * reveal width opens it on [buttons]; a swipe past 60% of the width runs [onDelete]. [onClick]
 * runs on a tap, [onLongClick] on a long press, [onTouched] on every touch. [trailing] ends the
 * row's [content]; [label] names the tap for screen readers.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SwipeRow(
    key: String,
    enabled: Boolean,
    label: String,
    onDelete: () -> Unit,
    onClick: () -> Unit,
    buttons: @Composable RowScope.() -> Unit,
    trailing: @Composable () -> Unit,
    onTouched: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    revealWidth: Dp = 0.dp,
    content: @Composable RowScope.() -> Unit,
) {
    val reveal = if (revealWidth > 0.dp) revealWidth else SwipeReveal
    val revealPx = with(LocalDensity.current) { reveal.toPx() }
    // 0 idle, 1 past the reveal, 2 past the delete point (set by the drag handlers).
    val phase = remember(key) { mutableIntStateOf(0) }
    // The gesture handlers outlive recompositions, so they read the latest callbacks from state.
    val deleteNow = remember(key) { mutableStateOf(onDelete) }.apply { value = onDelete }
    val touched = remember(key) { mutableStateOf(onTouched) }.apply { value = onTouched }
    val open = RowSwipe.openId == key
    val shown = open || phase.intValue > 0
    val tap = remember(open, onClick) { SwipeRowTap(open, onClick) }
    // A row that leaves the list while open (its show unfollowed, its download removed) is open no more.
    DisposableEffect(key) { onDispose { if (RowSwipe.openId == key) RowSwipe.openId = null } }
    Box(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
        if (shown) {
            Row(
                Modifier.matchParentSize().padding(vertical = 4.dp, horizontal = 4.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
                content = buttons,
            )
        }
        Row(
            Modifier.fillMaxWidth()
                .offset(x = if (shown) -reveal else 0.dp)
                .background(if (phase.intValue == 2) Color.LightGray else Color.White)
                .pointerInput(key) { swipeRowTouched(touched) }
                .then(if (enabled) Modifier.pointerInput(key, revealPx) { swipeRowGestures(revealPx, key, phase, deleteNow) } else Modifier)
                .combinedClickable(onClickLabel = label, onLongClick = onLongClick) { tap() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            content()
            trailing()
        }
    }
}

/** One button behind a swiped row: [icon] over [label]; [destructive] ones are filled black. */
@Composable
fun SwipeButton(label: String, destructive: Boolean, icon: ImageVector, onClick: () -> Unit) {
    val ink = if (destructive) Color.White else Color.Black
    Column(
        Modifier.width(72.dp).fillMaxHeight()
            .background(if (destructive) Color.Black else Color.White)
            .border(1.dp, Color.Black)
            .combinedClickable(role = Role.Button, onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, tint = ink)
        TextMMD(label, color = ink, maxLines = 1, style = MaterialTheme.typography.labelSmall)
    }
}
