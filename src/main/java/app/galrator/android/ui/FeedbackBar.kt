/*
 * The banner at the bottom of the app: the active Feedback entry's text, its action button when it
 * offers a choice, and a close mark. It draws nothing while Feedback holds no entry. Acting and
 * dismissing go through Feedback on the main thread (ActionsLambda6 cases 17 and 18).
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
import app.galrator.android.ActionsLambda6
import app.galrator.android.LearnExternalSyntheticLambda4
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
            .onSizeChanged { LearnExternalSyntheticLambda4(10)(it) }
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
                    .clickable(role = Role.Button) { ActionsLambda6(17)() }
                    .padding(horizontal = 12.dp, vertical = Space.RowPad),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        Box(
            Modifier
                .size(Space.BackSlot)
                .clickable(role = Role.Button) { ActionsLambda6(18)() }
                .semantics { contentDescription = "Close" },
            contentAlignment = Alignment.Center,
        ) {
            TextMMD("✕", color = Color.White, style = MaterialTheme.typography.titleMedium)
        }
    }
}
