/*
 * The rows and small pieces the settings, lists and sheets share: section titles, notes, link,
 * choice, switch, value and step rows, action rows, dividers and the round and square buttons.
 * All are black on white and fill the width, inset by Space.Margin.
 */
package app.galrator.android.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.calralin.mmd.components.switcher.SwitchMMD
import com.calralin.mmd.components.text.TextMMD

/** A bold title over a group of rows. */
@Composable
fun SectionTitle(text: String) {
    TextMMD(
        text,
        Modifier.fillMaxWidth().padding(start = Space.Margin, end = Space.Margin, top = Space.Section, bottom = 8.dp),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleSmall,
    )
}

/** A small label over a list. */
@Composable
fun ListLabel(text: String) {
    TextMMD(
        text,
        Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 8.dp),
        style = MaterialTheme.typography.labelMedium,
    )
}

/** A page's big title. */
@Composable
fun Title(text: String) {
    TextMMD(
        text,
        Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 12.dp),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineLarge,
    )
}

/** A paragraph of explanation in the smaller body text. */
@Composable
fun Note(text: String, modifier: Modifier = Modifier) {
    TextMMD(
        text,
        modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 6.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}

/** A thin black line across the width. */
@Composable
fun Hairline(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().height(1.dp).background(Color.Black))
}

/** The line between rows, inset by [indent] at the start ([Space.Margin] when 0). */
@Composable
fun RowDivider(indent: Dp = 0.dp) {
    val start = if (indent > 0.dp) indent else Space.Margin
    Box(
        Modifier.fillMaxWidth().padding(start = start, end = Space.DividerEnd).height(1.dp)
            .background(Color.Black)
    )
}

/** A row that opens another page: [title], an optional [summary] under it, and a chevron. */
@Composable
fun SettingsLink(title: String, summary: String?, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = Space.Row).clickable(onClick = onClick)
            .padding(horizontal = Space.Margin, vertical = Space.RowPad),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            TextMMD(title, style = MaterialTheme.typography.bodyLarge)
            if (summary != null) TextMMD(summary, style = MaterialTheme.typography.bodySmall)
        }
        TextMMD("\u203A", Modifier.padding(start = 8.dp), style = MaterialTheme.typography.titleLarge)
    }
}

/** An open ring, filled while [selected]: the mark of a choice row. */
@Composable
fun RadioCircle(selected: Boolean, modifier: Modifier = Modifier) {
    Canvas(modifier.size(22.dp)) {
        val r = size.minDimension / 2
        drawCircle(Color.Black, r - 1.dp.toPx(), style = Stroke(2.dp.toPx()))
        if (selected) drawCircle(Color.Black, r / 2)
    }
}

/** One choice of a set: a ring, [title] and an optional [detail]; tapping picks it. */
@Composable
fun ChoiceRow(title: String, selected: Boolean, detail: String? = null, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = Space.Row)
            .selectable(selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = Space.Margin, vertical = Space.RowPad),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioCircle(selected)
        Column(Modifier.padding(start = Space.ChoiceText - Space.Margin - 22.dp).weight(1f)) {
            TextMMD(title, fontWeight = if (selected) FontWeight.Bold else null, style = MaterialTheme.typography.bodyLarge)
            if (detail != null) TextMMD(detail, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** An on/off setting: [title], an optional [detail] and a switch; the whole row toggles. */
@Composable
fun SwitchRow(
    title: String,
    detail: String? = null,
    checked: Boolean,
    enabled: Boolean = true,
    onChange: (Boolean) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = Space.Row)
            .toggleable(checked, enabled = enabled, role = Role.Switch, onValueChange = onChange)
            .padding(horizontal = Space.Margin, vertical = Space.RowPad),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            TextMMD(title, color = if (enabled) Color.Black else Color.Gray, style = MaterialTheme.typography.bodyLarge)
            if (detail != null) TextMMD(detail, style = MaterialTheme.typography.bodySmall)
        }
        SwitchMMD(checked, null, Modifier.padding(start = 8.dp), enabled = enabled)
    }
}

/** A label with its value at the end; nothing to tap. */
@Composable
fun ValueRow(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = Space.Row).padding(horizontal = Space.Margin, vertical = Space.RowPad),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextMMD(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        TextMMD(value, Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodyLarge)
    }
}

/** A number setting: [label], [value] and minus/plus buttons that step it. */
@Composable
fun StepRow(label: String, value: String, onMinus: () -> Unit, onPlus: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = Space.Row).padding(start = Space.Margin, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextMMD(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        IconButton(onClick = onMinus, modifier = Modifier.semantics { contentDescription = "\u2212" }) {
            TextMMD("\u2212", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        TextMMD(value, style = MaterialTheme.typography.bodyLarge)
        IconButton(onClick = onPlus, modifier = Modifier.semantics { contentDescription = "+" }) {
            TextMMD("+", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
    }
}

/** A row that does one thing: [text] in bold, the whole row tappable. */
@Composable
fun ActionRow(text: String, onClick: () -> Unit) {
    TextMMD(
        text,
        Modifier.fillMaxWidth().heightIn(min = Space.Row).clickable(onClick = onClick)
            .padding(horizontal = Space.Margin, vertical = Space.RowPad),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/** A square outlined "+" button with [text] as its description (Add a podcast). */
@Composable
fun AddSquare(text: String, onClick: () -> Unit) {
    Box(
        Modifier.padding(horizontal = 4.dp).size(40.dp)
            .border(BorderStroke(2.dp, Color.Black), RoundedCornerShape(6.dp))
            .clickable(onClick = onClick, role = Role.Button)
            .semantics { contentDescription = text },
        contentAlignment = Alignment.Center,
    ) {
        TextMMD("+", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    }
}

/** A round outlined pill: [leading] then [label]; the whole pill is the button. */
@Composable
fun RoundButton(label: String, onClick: () -> Unit, leading: @Composable () -> Unit) {
    Row(
        Modifier.border(BorderStroke(1.dp, Color.Black), CircleShape)
            .clickable(onClick = onClick, role = Role.Button)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        leading()
        TextMMD(label, style = MaterialTheme.typography.labelMedium)
    }
}

/** An icon button described by [label] for screen readers. */
@Composable
fun PressIcon(label: String, onClick: () -> Unit, content: @Composable () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.semantics { contentDescription = label }) { content() }
}

/** Space between sections, with an optional [title]; [rule] draws a hairline above it. */
@Composable
fun SectionBreak(title: String, rule: Boolean) {
    Column {
        Spacer(Modifier.height(12.dp))
        if (rule) Hairline()
        if (title.isNotEmpty()) SectionTitle(title)
    }
}
