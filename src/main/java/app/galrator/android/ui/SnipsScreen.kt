/*
 * The saved snips, on their own page (Screen.Snips) and in Home's snips tab, both through
 * snipRows: each row shows the snip's title, where it is from, its summary and its words; tapped,
 * it opens to change the title and note, cut the words again in the snip editor, send the snip to
 * a connected tool, or delete it, with Undo putting it back where it was.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.galrator.android.ActionsLambda21
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.edit.SnipExport
import app.galrator.android.model.Snip
import app.galrator.android.model.TimeFormat
import app.galrator.android.sendSnipEverywhere
import app.galrator.android.settings
import app.galrator.android.snips
import app.kompakt.podcasts.R
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.text.TextMMD
import com.calralin.mmd.components.text_field.TextFieldMMD
import kotlinx.coroutines.launch

/** The snips page: a bar and the list of every saved snip. */
@Composable
fun SnipsScreen(nav: Nav) {
    val list by snips.all.collectAsState()
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(Words.of(R.string.settings_tab_snips), nav)
        LazyColumn(Modifier.weight(1f)) { snipRows(this, list, nav) }
    }
}

/** Adds [items], newest first, to [scope]; with none, the snips_none note stands alone. */
fun snipRows(scope: LazyListScope, items: List<Snip>, nav: Nav) {
    if (items.isEmpty()) {
        scope.item(content = SnipsScreenSingletons.lambda_1)
        return
    }
    scope.items(items.sortedByDescending { it.createdAt }, key = { "sn" + it.id }) { snip -> SnipRow(snip, nav) }
}

/** One snip; a tap opens or closes its editing part. */
@Composable
private fun SnipRow(snip: Snip, nav: Nav) {
    var open by rememberSaveable(snip.id) { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().clickable { open = !open }
            .padding(horizontal = Space.Margin, vertical = 10.dp),
    ) {
        TextMMD(
            snip.title.ifBlank { Words.of(R.string.snips_untitled) },
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
        TextMMD(
            listOf(snip.showTitle, snip.episodeTitle, TimeFormat.format(snip.start)).filter { it.isNotBlank() }.joinToString(" · "),
            style = MaterialTheme.typography.labelMedium,
        )
        if (snip.summary.isNotBlank()) TextMMD(snip.summary, style = MaterialTheme.typography.bodySmall)
        if (snip.quote.isNotBlank()) {
            TextMMD("“${snip.quote}”", Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodyMedium)
        }
        if (open) SnipRowEdit(snip, nav) else if (snip.note.isNotBlank()) {
            TextMMD(snip.note, Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodySmall)
        }
    }
    RowDivider()
}

/** The open part of a snip's row: title and note fields and the snip's actions. */
@Composable
private fun SnipRowEdit(snip: Snip, nav: Nav) {
    var title by rememberSaveable(snip.id) { mutableStateOf(snip.title) }
    var note by rememberSaveable(snip.id) { mutableStateOf(snip.note) }
    // Read so that the send buttons follow tools connected or disconnected meanwhile.
    settings.values.collectAsState().value
    val scope = rememberCoroutineScope()
    TextFieldMMD(title, { title = it }, Modifier.fillMaxWidth().padding(top = 8.dp), singleLine = true)
    TextFieldMMD(note, { note = it }, Modifier.fillMaxWidth().padding(top = 8.dp))
    FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ButtonMMD({ snips.update(snip.id) { it.copy(title = title, note = note) } }, content = { SnipsScreenLambda1.SAVE_LABEL(this) })
        // The words are cut again in the snip editor, around where the snip starts.
        OutlinedButtonMMD(
            { nav.open(Screen.SnipEdit(snip.start, snip.episodeId, snip.id)) },
            content = { SnipsScreenLambda1.OPEN_LABEL(this) },
        )
        for (tool in SnipExport.connected()) {
            OutlinedButtonMMD({ scope.launch { sendSnipEverywhere(listOf(tool), snip.id) } }) { TextMMD(tool.label) }
        }
        OutlinedButtonMMD({ deleteSnip(snip) }) { TextMMD(Words.of(R.string.common_delete)) }
    }
}

/** Removes [snip] from the saved list and offers Undo, which puts it back at its old place. */
private fun deleteSnip(snip: Snip) {
    val index = snips.all.value.indexOfFirst { it.id == snip.id }
    if (index < 0) return
    snips.all.value = snips.all.value.filterNot { it.id == snip.id }
    snips.save()
    Feedback.show(
        snip.title.ifBlank { Words.of(R.string.snips_untitled) },
        8L,
        Words.of(R.string.common_undo),
        ActionsLambda21(snip, index, 0),
    )
}
