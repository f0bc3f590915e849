/*
 * The banner at the bottom of the app: the active Feedback entry's text, its action button when it
 * offers a choice, and a close mark. It draws nothing while Feedback holds no entry. Acting and
 * dismissing go through Feedback on the main thread.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calralin.mmd.components.text.TextMMD

/** Shows the active banner of [Feedback]; tapping the action runs it, the close mark dismisses it. */
@Composable
fun FeedbackBar() {
    val entry by Feedback.state.collectAsState()
    val shown = entry ?: return
    val measure = FeedbackMeasure()
    Row(
        Modifier
            .fillMaxWidth()
            .layout { measurable, constraints -> measure(this, measurable, constraints) }
            .onSizeChanged { Feedback.slot = it.height }
            .background(Color.Black)
            .padding(start = Space.Margin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextMMD(
            shown.text,
            Modifier.weight(1f).padding(vertical = Space.RowPad),
            color = Color.White,
            fontSize = Space.BannerText,
        )
        val label = shown.actionLabel
        if (label != null && shown.onAction != null) {
            TextMMD(
                label,
                Modifier
                    .clickable(role = Role.Button) { feedbackAct() }
                    .padding(horizontal = 12.dp, vertical = Space.RowPad),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        Box(
            Modifier
                .size(Space.BackSlot)
                .clickable(role = Role.Button) { feedbackDismiss() }
                .semantics { contentDescription = "Close" },
            contentAlignment = Alignment.Center,
        ) {
            TextMMD("✕", color = Color.White, style = MaterialTheme.typography.titleMedium)
        }
    }
}

/**
 * Runs the active choice: the queue moves on first, then its action runs. JOIN HOOK: this is
 * ActionsLambda6 case 17 (case 14 on main); point it at `ActionsLambda6(17)()` once Actions is
 * in the build.
 */
internal fun feedbackAct() = Feedback.onMain {
    val entry = Feedback.queue.active?.takeIf { it.protected }
    if (entry != null) {
        Feedback.queue.expire(entry.id)
        entry.onAction?.invoke()
    }
    Feedback.publish()
}

/**
 * Dismisses the active banner unless it is a choice, which stays until acted on or timed out.
 * JOIN HOOK: this is ActionsLambda6 case 18 (case 15 on main); point it at `ActionsLambda6(18)()`
 * once Actions is in the build.
 */
internal fun feedbackDismiss() = Feedback.onMain {
    val active = Feedback.queue.active
    if (active != null && !active.protected) Feedback.queue.expire(active.id)
    Feedback.publish()
}
