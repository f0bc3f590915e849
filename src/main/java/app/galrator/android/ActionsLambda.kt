/*
 * Bundles many small one-argument callbacks into one function class, where the integer kind picks
 * a branch of invoke and the two captured values feed it. Some branches return changed copies of
 * model values (episodes, snips, settings values), some fill a semantics configuration, some add
 * items to a paged scope, and some draw. Kinds 16 and 17 work as a pair: kind 16 builds an outline
 * once in a cache draw scope and registers a kind 17 instance that fills that outline on each
 * draw. Every branch casts arg, first and second to the types it expects, so a mismatch throws
 * ClassCastException.
 */
@file:Suppress("UNCHECKED_CAST")

package app.galrator.android

import android.net.Uri
import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.`TextLinkScope$StyleAnnotation$1$1$invoke$$inlined$onDispose$1`
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import app.galrator.android.edit.SnipExport
import app.galrator.android.model.Analysis
import app.galrator.android.model.EditState
import app.galrator.android.model.Episode
import app.galrator.android.model.Segment
import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules
import app.galrator.android.model.Snip
import app.galrator.android.play.PlayerHub
import app.galrator.android.ui.`ComposableSingletons$SettingsScreensKt`
import app.galrator.android.ui.ComposableSingletonsSnipToolScreens
import app.galrator.android.ui.FeedbackAction
import app.galrator.android.ui.PageBreaks
import app.galrator.android.ui.PagedScope
import app.galrator.android.ui.PagedScopeItemsLambda
import app.galrator.android.ui.Pane
import app.galrator.android.ui.ShowScreenLambda
import app.galrator.android.ui.hiddenFrom
import app.galrator.android.ui.lastRowLine
import app.galrator.android.ui.reopenPane
import app.kompakt.podcasts.R

/**
 * Several small one-argument lambdas in one class: [kind] selects the body,
 * [first] and [second] are the values it captured.
 */
class ActionsLambda(val kind: Int, val first: Any?, val second: Any?) : (Any?) -> Any? {

    /**
     * Dispatches on kind; any kind other than 0 to 16 falls to the else branch, which draws an
     * outline, so an unknown kind is never rejected.
     */
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val episode = arg as Episode
                val state = episode.state
                // Only a finished episode gets its skip totals recomputed; any other state returns
                // the same episode object unchanged.
                if (state.isDone()) {
                    val analysis = first as Analysis
                    // A segment counts as skipped under the show rules captured in second; three
                    // skipped segments with durations 30, 45 and 15 give a size of 3 and a d of
                    // 90, in whatever unit duration uses.
                    val skipped = analysis.segments.filter { it.isSkipped(second as ShowRules) }
                    val size = skipped.size
                    val d = skipped.sumOf { it.duration }
                    // The state is rebuilt field by field, replacing only the positions that take
                    // size and d, so every other state value carries over unchanged.
                    episode.copy(
                        state = EditState(state.kind, state.step, state.progress, size, state.chapters, state.message, state.eta, d)
                    )
                } else {
                    episode
                }
            }
            1 -> {
                val snip = arg as Snip
                val s = second as String
                // The title comes from first and the note from second; all other snip fields are
                // kept.
                snip.copy(title = first as String, note = s)
            }
            2 -> {
                val values = arg as Settings.Values
                // The folder Uri is stored in its string form, next to the display name captured
                // in second.
                val s = (first as Uri).toString()
                values.copy(folderUri = s, folderName = second as String)
            }
            3 -> {
                val s = first as String
                val state = second as MutableState<*>
                // Ignores arg and returns a new instance built with kind 8, the captured string
                // and the state.
                `TextLinkScope$StyleAnnotation$1$1$invoke$$inlined$onDispose$1`(8, s, state)
            }
            4 -> {
                val breaks = first as PageBreaks
                // Ignores arg and returns a new instance built with kind 7, the page breaks and
                // the second captured value.
                `TextLinkScope$StyleAnnotation$1$1$invoke$$inlined$onDispose$1`(7, breaks, second)
            }
            5 -> {
                val configuration = arg as SemanticsConfiguration
                // Previous page runs the function in first and next page runs the one in second,
                // each wrapped in FeedbackAction with its own code, 4 or 5.
                val previous = CustomAccessibilityAction(
                    Words.of(R.string.common_previous_page),
                    FeedbackAction(first as () -> Unit, 4)
                )
                val next = CustomAccessibilityAction(
                    Words.of(R.string.common_next_page),
                    FeedbackAction(second as () -> Unit, 5)
                )
                // Assigning the list replaces any custom actions already set on this configuration
                // instead of adding to them.
                configuration.customActions = listOf(previous, next)
                Unit
            }
            6 -> {
                // Draws list content clipped to a vertical band that ends at the hidden offset and
                // starts at the first page break inside an item cut off at the top, then paints
                // white over everything outside that band.
                val scope = arg as ContentDrawScope
                val layoutInfo = (first as LazyListState).layoutInfo
                val viewportStartOffset = layoutInfo.viewportStartOffset
                val map = second as Map<Int, IntArray>?
                val hidden = hiddenFrom(layoutInfo, map)
                // Lower edge of the visible page area.
                val bottom = if (hidden == null) {
                    scope.size.height
                } else {
                    // Clamping keeps the lower edge inside the canvas even when the hidden offset
                    // lies above or below it.
                    hidden.toFloat().coerceIn(0f, scope.size.height)
                }
                val visibleItems = layoutInfo.visibleItemsInfo
                // Item cut off at the top of the viewport.
                val cutItem = visibleItems.firstOrNull {
                    // The one-pixel margin keeps an item whose top sits almost exactly at the
                    // viewport start from counting as cut.
                    it.offset < viewportStartOffset - 1 && it.offset + it.size > viewportStartOffset
                }
                val breaks = if (cutItem != null && map != null) map[cutItem.index] else null
                val breakOffset = if (cutItem != null && breaks != null) {
                    // Breaks are measured up from the cut item's bottom edge, and the first one in
                    // array order at or below the viewport start wins. For example, an item at
                    // offset -50 with size 200, viewport start 0 and breaks 120 and 40 gives
                    // positions 30 and 110, so top becomes 30, clamped to 0..bottom.
                    breaks.map { cutItem.offset + cutItem.size - it }.firstOrNull { it >= viewportStartOffset }
                } else {
                    null
                }
                // Upper edge of the visible page area.
                val top = if (breakOffset != null) {
                    (breakOffset - viewportStartOffset).toFloat().coerceIn(0f, bottom)
                } else {
                    0f
                }
                // When the band covers the whole canvas, the content is drawn with no clip and no
                // overpaint.
                if (hidden == null && top == 0f) {
                    scope.drawContent()
                } else {
                    val width = scope.size.width
                    // Content outside top..bottom is clipped away, and only the strips that exist
                    // above or below the band are then covered in white.
                    scope.clipRect(0f, top, width, bottom) {
                        scope.drawContent()
                    }
                    if (top > 0f) {
                        scope.drawRect(Color.White, size = Size(scope.size.width, top))
                    }
                    if (bottom < scope.size.height) {
                        scope.drawRect(
                            Color.White,
                            topLeft = Offset(0f, bottom),
                            size = Size(scope.size.width, scope.size.height - bottom)
                        )
                    }
                }
                // Only when there is no break map, a row line is drawn at the bottom of the last
                // visible item that ends within one pixel of the band's lower edge, converted to
                // canvas coordinates.
                if (map == null) {
                    val lastItem = visibleItems.lastOrNull {
                        it.offset + it.size - viewportStartOffset <= bottom + 1
                    }
                    if (lastItem != null) {
                        lastRowLine(scope, lastItem.offset + lastItem.size - viewportStartOffset)
                    }
                }
                Unit
            }
            7 -> {
                val map = first as HashMap<*, *>
                val row = second as PagedScope.Row
                `TextLinkScope$StyleAnnotation$1$1$invoke$$inlined$onDispose$1`(9, map, row)
            }
            8 -> {
                val configuration = arg as SemanticsConfiguration
                // The node becomes a button described by the first value, and a click runs the
                // function in second through FeedbackAction with code 6.
                configuration.role = Role.Button
                configuration.contentDescription = first as String
                configuration.onClick(action = FeedbackAction(second as () -> Unit, 6))
                Unit
            }
            9 -> {
                val intValue = arg as Int
                // The top-level reopenPane is set to Transcript before the speaker-name screen
                // opens for this episode id and the int argument.
                reopenPane = Pane.Transcript
                val id = (second as Episode).id
                val name = Screen.SpeakerName(id, intValue)
                (first as Nav).open(name)
                Unit
            }
            10 -> {
                val booleanValue = arg as Boolean
                // The boolean is written to settings through a kind 11 ActionsSettingLambda, and
                // only after that call returns are the skips refreshed for the episode.
                GalratorApp.settings.update(ActionsSettingLambda(11, booleanValue))
                val episode = second as Episode
                (first as PlayerHub).refreshSkips(episode.id)
                Unit
            }
            11 -> {
                val ids = arg as Set<String>
                // Keeps list order and only the ids that are in the set. A list of a, b, c with
                // the set {c, a} gives a, c, and set ids that are missing from the list are
                // dropped.
                val selected = (second as List<Episode>).map { it.id }.filter { ids.contains(it) }
                val playlist = Screen.AddToPlaylist(selected)
                (first as Nav).open(playlist)
                Unit
            }
            12 -> {
                val index = arg as Int
                // The index must be within the captured list or get throws; toInt truncates a
                // fractional number.
                val value = (first as List<Number>)[index].toInt()
                (second as MutableIntState).intValue = value
                Unit
            }
            13 -> {
                val booleanValue = arg as Boolean
                val id = (second as Segment).id
                // Passes the id from first, the segment id and the flag to Actions.setCut.
                Actions.setCut(first as String, id, booleanValue)
                Unit
            }
            14 -> {
                val scope = arg as PagedScope
                val list = first as ArrayList<Int>
                // An empty list adds one placeholder item, and the loop below then adds nothing.
                if (list.isEmpty()) {
                    scope.item(content = `ComposableSingletons$SettingsScreensKt`.lambda_15)
                }
                val nav = second as Nav
                // One row lambda is created once and shared by every item, and each item pairs it
                // with its own h.
                val row = composableLambdaInstance(-1696215335, true, ShowScreenLambda(2, nav))
                for (h in list) {
                    val key = `BackEventCompat$$ExternalSyntheticOutline0`.m(h, "h")
                    scope.item(key, content = composableLambdaInstance(-990684022, true, PagedScopeItemsLambda(0, row, h)))
                }
                Unit
            }
            15 -> {
                val scope = arg as PagedScope
                // A header item always comes first, before the steps.
                scope.item(null, true, ComposableSingletonsSnipToolScreens.lambda_4)
                val tool = first as SnipExport.Tool
                // Each tool ordinal maps to three step string resources; an ordinal above 2 throws
                // NoWhenBranchMatchedException.
                val steps = when (tool.ordinal) {
                    0 -> listOf(R.string.snips_notion_step_1, R.string.snips_notion_step_2, R.string.snips_notion_step_3)
                    1 -> listOf(R.string.snips_readwise_step_1, R.string.snips_readwise_step_2, R.string.snips_readwise_step_3)
                    2 -> listOf(R.string.snips_obsidian_step_1, R.string.snips_obsidian_step_2, R.string.snips_obsidian_step_3)
                    else -> throw NoWhenBranchMatchedException()
                }
                scope.items(steps, null, ComposableSingletonsSnipToolScreens.lambda_5)
                // Only a connected tool gets one more item after the steps, built from the tool
                // and the captured state.
                if (SnipExport.isConnected(tool)) {
                    val state = second as MutableState<*>
                    scope.item(content = composableLambdaInstance(1289359777, true, PagedScopeItemsLambda(10, tool, state)))
                }
                Unit
            }
            16 -> {
                val scope = arg as CacheDrawScope
                val outline = (first as Shape).createOutline(scope.size, scope.layoutDirection, scope)
                val producer = second as ColorProducer
                // The outline is created once per cache pass, from the current size and layout
                // direction. The kind 17 draw lambda reuses it and reads the color from the
                // producer on every draw, so a color change needs no new outline.
                scope.onDrawBehind(ActionsLambda(17, outline, producer) as DrawScope.() -> Unit)
            }
            else -> {
                val scope = arg as DrawScope
                // The color is read from the producer at draw time, not when the lambda was made.
                val color = (second as ColorProducer)()
                scope.drawOutline(first as Outline, color)
                Unit
            }
        }
    }
}
