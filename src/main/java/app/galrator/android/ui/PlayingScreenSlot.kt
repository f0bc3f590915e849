/*
 * Packs three composable slots of the playing screen into one class, chosen by a kind tag, with
 * two untyped state holders whose meaning depends on that tag. invoke casts them back. Kind 0
 * reads an Analysis and writes a Pane. Kind 1 edits a String and registers its first baseline with
 * the page breaks. Any other kind reads a model list and the settings to drive a picker.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp

import app.galrator.android.Actions
import app.galrator.android.Words
import app.galrator.android.edit.ChatGPT
import app.galrator.android.model.Analysis
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R

private class PlayingScreenSlot(
    private val kind: Int,
    private val pane: MutableState<Any?>, // Pane, String or List<ChatGPT.Model>
    private val analysis: MutableState<Any?>, // Analysis? or Settings.Values
) {
    /**
     * The casts are unchecked, so a kind paired with holders of the wrong contents fails only
     * where a value is cast or used.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable operator fun invoke() {
        when (kind) {
            // Transcript button, shown only when the analysis has a transcript
            0 -> { val value = analysis.value as Analysis?
                   if (value != null && value.transcript?.isNotEmpty() == true) {
                        val resources = Words.resources
                        // Without loaded resources, the label comes from the built-in English
                        // table, looked up by the resource id's name and formatted with no
                        // arguments.
                        val label = if (resources == null)
                            Words.English.format(arrayOf(), Words.English.strings[Words.English.names[R.string.player_transcript]] ?: "")
                        else resources.getString(R.string.player_transcript)
                        val pane = pane
                        PressIcon(label, remember(pane) { { pane.value = Pane.Transcript } }) {
                            Icon(Icons.AutoMirrored.Filled.List, contentDescription = null)
                        }
                   }
                }
            // Editable text that reports its placement to the page breaks
            1 -> { val breaks = LocalPageBreaks.current; val key = remember { Any() }
                   // Removes this field's entry when it leaves composition or when breaks or key
                   // change, so no stale baseline stays registered.
                   DisposableEffect(breaks, key) { onDispose { breaks.remove(key) } }
                   // A one-slot array holds the latest layout, so the placement getter reads the
                   // current baseline when asked rather than one captured when it was made.
                   val results = remember { arrayOfNulls<TextLayoutResult>(1) }
                   val textStyle = MaterialTheme.typography.bodySmall.copy(color = Color.Black)
                   val onValueChange = remember(pane) { { text: String -> pane.value = text } }
                   val cursorBrush = SolidColor(Color.Black)
                   // Each placement re-adds the key with a getter instead of a number; the getter
                   // yields null while no layout is stored. decorationBox provides the same style
                   // as LocalTextStyle to anything drawn inside.
                   BasicTextField(pane.value as String, onValueChange, Modifier.fillMaxWidth().padding(start = 32.dp, top = 12.dp, end = 8.dp, bottom = 16.dp)
                   .onPlaced(remember(results, breaks, key) { { _: LayoutCoordinates -> breaks.add(key) { results[0]?.firstBaseline } } }), cursorBrush = cursorBrush,
                   onTextLayout = remember(results) { { layout: TextLayoutResult -> results[0] = layout } },
                   textStyle = textStyle, decorationBox = { inner -> CompositionLocalProvider(LocalTextStyle provides textStyle) { inner() } })
                }
            // Chat model picker, falling back to the first model when none is set
            else -> { val models = pane.value as List<ChatGPT.Model>
                   val items = models.map { model -> model.slug to model.name }
                   var chatModel = (analysis.value as Settings.Values).chatModel
                   // With a blank setting the first model's slug is preselected; an empty model
                   // list leaves the setting blank.
                   if (chatModel.isBlank()) chatModel = models.firstOrNull()?.slug ?: chatModel
                   // A choice is only passed to Actions.setChatModel; this slot writes nothing
                   // back to its own holders.
                   ModelPicker(items, chatModel, remember { { slug: String -> Actions.setChatModel(slug) } })
                }
        }
    }
}
