/*
 * The top bars: Bar, the page bar with a back arrow (when there is somewhere to go back to), a
 * title and trailing actions; PaneHeader, the same for a pane with its own back; BackSlot, the
 * back arrow's square. A hairline closes each bar.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import com.calralin.mmd.components.text.TextMMD

/** The square that holds the back arrow; [label] describes it. */
@Composable
fun BackSlot(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier.size(Space.BackSlot).clickable(onClick = onClick, role = Role.Button)
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) { BackArrow() }
}

/** A page's top bar: back (when the stack has more than one page), [title], then [actions]. */
@Composable
fun Bar(title: String, nav: Nav, actions: (@Composable RowScope.() -> Unit)? = null) {
    PaneHeader(title, if (nav.stack.size > 1) nav::back else null, actions)
}

/** A top bar whose back runs [onBack]; a null [onBack] leaves the margin in its place. */
@Composable
fun PaneHeader(title: String, onBack: (() -> Unit)?, actions: (@Composable RowScope.() -> Unit)? = null) {
    Column(Modifier.fillMaxWidth().background(Color.White)) {
        Row(Modifier.fillMaxWidth().height(Space.Header), verticalAlignment = Alignment.CenterVertically) {
            if (onBack != null) BackSlot("Back", onBack) else Spacer(Modifier.width(Space.Margin))
            TextMMD(
                title,
                Modifier.weight(1f).semantics { heading() },
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleLarge,
            )
            if (actions != null) Row(Modifier.padding(end = 4.dp), verticalAlignment = Alignment.CenterVertically) { actions() }
        }
        Hairline()
    }
}
