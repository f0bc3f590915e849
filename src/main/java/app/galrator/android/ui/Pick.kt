/*
 * The UI of picking several items: rememberPicking keeps a Picking per screen; PickHeader replaces
 * a screen's bar while picking (close, count, one action); PickActions is the bar at the bottom
 * (close, count that picks all or none, the actions); PickSheet asks to confirm the deletion of the
 * picked items. The picked set holds item ids.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.galrator.android.Words
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD

/** One Picking for the calling screen, kept across recompositions. */
@Composable
fun rememberPicking(): Picking = remember { Picking() }

/** "N episodes": how many are picked. */
private fun pickedCount(picking: Picking): String =
    Words.many(R.plurals.home_episodes, picking.picked.size, Words.number(picking.picked.size))

/** The close button that ends picking. */
@Composable
private fun PickClose(picking: Picking) {
    IconButton(
        onClick = remember(picking) { PickingAction(picking, 0) as () -> Unit },
        modifier = Modifier.semantics { contentDescription = Words.of(R.string.common_cancel) },
    ) { CloseX() }
}

/** The bar shown in place of a screen's bar while picking: close, the count and [label] running [onAction]. */
@Composable
fun PickHeader(picking: Picking, label: String, onAction: () -> Unit) {
    Column(Modifier.fillMaxWidth().background(Color.White)) {
        Row(Modifier.fillMaxWidth().height(Space.Header), verticalAlignment = Alignment.CenterVertically) {
            PickClose(picking)
            TextMMD(pickedCount(picking), Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = onAction, enabled = picking.picked.isNotEmpty()) {
                TextMMD(label, fontWeight = FontWeight.Bold, color = if (picking.picked.isNotEmpty()) Color.Black else Color.Gray)
            }
        }
        Hairline()
    }
}

/**
 * The bar at the bottom while picking: close, the count (tap: pick all of [items], or none when
 * all are picked), [onAdd] when given (add to a playlist), [label] running [onAction] with the
 * picked ids, and [onDelete] when given, which asks first (PickSheet).
 */
@Composable
fun PickActions(
    picking: Picking,
    items: List<String>,
    onAction: (Set<String>) -> Unit,
    onDelete: ((Set<String>) -> Unit)? = null,
    label: String,
    onAdd: ((Set<String>) -> Unit)? = null,
) {
    Column(Modifier.fillMaxWidth().background(Color.White)) {
        Hairline()
        Row(Modifier.fillMaxWidth().height(Space.Header), verticalAlignment = Alignment.CenterVertically) {
            PickClose(picking)
            TextMMD(
                pickedCount(picking),
                Modifier.weight(1f).clickable {
                    picking.picked = if (picking.picked.containsAll(items)) emptySet() else items.toSet()
                },
                style = MaterialTheme.typography.titleSmall,
            )
            if (onAdd != null && picking.picked.isNotEmpty()) {
                val count = picking.picked.size
                AddSquare(Words.many(R.plurals.home_add_to_playlist, count, Words.number(count)),
                    remember(picking, onAdd) { PickedAction(onAdd, picking, 2) as () -> Unit })
            }
            if (onDelete != null) {
                TextButton(onClick = remember(picking) { PickingAction(picking, 5) as () -> Unit }) {
                    TextMMD(Words.of(R.string.common_delete))
                }
            }
            TextButton(
                onClick = remember(picking, onAction) { PickedAction(onAction, picking, 0) as () -> Unit },
                enabled = picking.picked.isNotEmpty(),
            ) {
                TextMMD(label, fontWeight = FontWeight.Bold, color = if (picking.picked.isNotEmpty()) Color.Black else Color.Gray)
            }
        }
        if (onDelete != null) PickSheet(picking, onDelete)
    }
}

/** While [picking] is asking: confirms the deletion of the picked ids through [onPicked], or closes. */
@Composable
fun PickSheet(picking: Picking, onPicked: (Set<String>) -> Unit) {
    if (!picking.asking) return
    Column(Modifier.fillMaxWidth().background(Color.White).padding(bottom = Space.Sheet)) {
        Hairline()
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextMMD(pickedCount(picking), Modifier.weight(1f).padding(start = Space.Margin), style = MaterialTheme.typography.titleSmall)
            IconButton(
                onClick = remember(picking) { PickingAction(picking, 1) as () -> Unit },
                modifier = Modifier.semantics { contentDescription = Words.of(R.string.common_cancel) },
            ) { CloseX() }
        }
        TextButton(
            onClick = remember(picking, onPicked) { PickedAction(onPicked, picking, 1) as () -> Unit },
            modifier = Modifier.fillMaxWidth().padding(horizontal = Space.Margin),
        ) {
            TextMMD(Words.of(R.string.common_delete), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
    }
}
