/*
 * The page of one snip tool (Screen.SnipTool): how to connect it in three steps, the field for
 * Notion's secret or Readwise's token (or, for Obsidian, the button that picks the vault folder),
 * what came of the last try, and, once connected, what it is connected to and Disconnect.
 */
package app.galrator.android.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.galrator.android.ActionsLambda25
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.edit.SnipExport
import app.galrator.android.model.Settings
import app.galrator.android.settings
import app.kompakt.podcasts.R
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.buttons.OutlinedButtonMMD
import com.calralin.mmd.components.text.TextMMD
import com.calralin.mmd.components.text_field.TextFieldMMD
import kotlinx.coroutines.launch

/** Draws the page of the tool whose [SnipExport.Tool.id] is [id]; an unknown id shows GonePage. */
@Composable
fun SnipToolScreen(nav: Nav, id: String) {
    val tool = SnipExport.Tool.entries.firstOrNull { it.id == id } ?: return GonePage(nav, id)
    // Read so that the page follows the tool being connected or disconnected.
    settings.values.collectAsState().value
    val key = rememberSaveable { mutableStateOf("") }
    val message = rememberSaveable { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val folder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        chooseSnipFolder(uri, message)
    }
    val steps = when (tool) {
        SnipExport.Tool.Notion -> listOf(R.string.snips_notion_step_1, R.string.snips_notion_step_2, R.string.snips_notion_step_3)
        SnipExport.Tool.Readwise -> listOf(R.string.snips_readwise_step_1, R.string.snips_readwise_step_2, R.string.snips_readwise_step_3)
        SnipExport.Tool.Obsidian -> listOf(R.string.snips_obsidian_step_1, R.string.snips_obsidian_step_2, R.string.snips_obsidian_step_3)
    }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(tool.label, nav)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            ComposableSingletonsSnipToolScreens.lambda_4()
            for (step in steps) ComposableSingletonsSnipToolScreens.lambda_5(step)
            run {
                val pad = Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 8.dp)
                if (tool == SnipExport.Tool.Obsidian) {
                    OutlinedButtonMMD({ folder.launch(null) }, pad) {
                        TextMMD(Words.of(if (SnipExport.isConnected(tool)) R.string.snips_choose_other_folder else R.string.snips_choose_folder))
                    }
                } else {
                    val hint = if (tool == SnipExport.Tool.Notion) R.string.snips_paste_notion_secret else R.string.snips_paste_token
                    TextFieldMMD(
                        key.value, { key.value = it }, pad, singleLine = true,
                        placeholder = { TextMMD(Words.of(hint), color = Color.Gray) },
                    )
                    ButtonMMD(
                        {
                            busy.value = true
                            scope.launch { SnipToolScreensConnect(tool, key, message, busy)(this) }
                        },
                        pad,
                        enabled = key.value.isNotBlank() && !busy.value,
                        content = ComposableSingletonsSnipToolScreens.lambda_3,
                    )
                }
                if (message.value.isNotBlank()) Note(message.value)
            }
            if (SnipExport.isConnected(tool)) {
                SnipExport.detail(tool)?.let { SectionTitle(it) }
                OutlinedButtonMMD(
                    { disconnectSnipTool(tool, message) },
                    Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 8.dp),
                    content = ComposableSingletonsSnipToolScreens.lambda_6,
                )
            }
        }
    }
}

/** Connects the Obsidian folder [uri] picked by the user (none when the pick was cancelled). */
private fun chooseSnipFolder(uri: Uri?, message: MutableState<String>) {
    if (uri == null) return
    // Any failure to keep the folder becomes the message; only success is announced.
    val connected = runCatching { SnipExport.connectObsidian(uri) }
    message.value = connected.fold(
        onSuccess = { Words.of(R.string.snips_obsidian_saved_in, settings.v.obsidianFolderName) },
        onFailure = { it.message ?: Words.of(R.string.snips_couldnt_use_folder) },
    )
    if (connected.isSuccess) Feedback.show(Words.of(R.string.snips_obsidian_folder_chosen))
}

/** Forgets [tool]'s key, database or folder, clears the message and says the tool is off. */
private fun disconnectSnipTool(tool: SnipExport.Tool, message: MutableState<String>) {
    settings.update { ActionsLambda25(tool, 1)(this) as Settings.Values }
    message.value = ""
    Feedback.show(Words.of(R.string.snips_tool_disconnected, tool.label))
}
