/*
 * Runs one of several unrelated callbacks chosen by classId, reading its captured values from
 * first, second and third and casting them to the types that case needs, with arg as the only
 * runtime input. Cases add entries to a lazy or paged list, update settings or show rules, record
 * layout measurements into shared maps, turn a touch or scrub end into a page or seek, or attach a
 * player listener.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.`RootMeasurePolicy$measure$4`
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$4$1`
import androidx.media3.exoplayer.ExoPlayer
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Library
import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules
import app.galrator.android.play.PlayerHub
import app.kompakt.podcasts.R
import kotlin.math.round

/** Several callbacks sharing one class; [classId] selects which one runs. */
class PageItemsCallbacks(val first: Any?, val second: Any?, val third: Any?, private val classId: Int) : (Any?) -> Any? {

    /**
     * Puts the key in first and the results and breaks after it, where case 2 reads them.
     */
    constructor(results: Array<TextLayoutResult?>, breaks: PageBreaks?, key: Any) : this(key, results, breaks, 2)

    /**
     * A classId outside 0 to 9 falls through to else, which adds the seven home entries.
     */
    override fun invoke(arg: Any?): Any? = when (classId) {
        0 -> {
            val scope = arg as LazyListScope
            // Adds one item keyed by first, with second as its content type.
            scope.item(first, second, third as @Composable LazyItemScope.() -> Unit)
            Unit
        }
        // Returns a copy of the settings with the local voice, background music file and prompt
        // replaced by the captured values; other fields are kept.
        1 -> (arg as Settings.Values).copy(localVoiceId = first as String?, bgmFile = second as String?, bgmPrompt = third as String?)
        2 -> {
            // Records each text line's top (relative to the column) and height under the key.
            val coordinates = arg as LayoutCoordinates
            val result = (second as Array<TextLayoutResult?>)[0]
            if (result != null) {
                val breaks = third as PageBreaks?
                if (breaks != null) {
                    val multiParagraph = result.multiParagraph
                    val lines = (0 until multiParagraph.lineCount).map { line ->
                        Pair(multiParagraph.getLineTop(line), multiParagraph.getLineBottom(line) - multiParagraph.getLineTop(line))
                    }
                    val column = breaks.column
                    // Both layouts must be attached for localPositionOf to relate them; otherwise
                    // any earlier entry under the key is left as it was.
                    if (column != null && column.isAttached && coordinates.isAttached) {
                        // A line at top 40 inside text placed 300 px below the column top is
                        // stored as (340, height); both values are truncated to Int.
                        breaks.extra[first as Any] = lines.map { (top, height) ->
                            Pair(column.localPositionOf(coordinates, Offset(0f, top)).y.toInt(), height.toInt())
                        }
                    }
                }
            }
            Unit
        }
        3 -> {
            // Maps a touch on the scroll bar track to a page index.
            val offset = arg as Offset
            val place = (first as () -> BarPlace?).invoke()
            if (place != null) {
                val pointerScope = second as PointerInputScope
                // The track is inset by TrackEnds at both ends, so its usable length is the height
                // minus twice that, and y is measured from the track start.
                val ends = pointerScope.run { TrackEnds.toPx() }
                val track = pointerScope.size.height.toFloat() - 2f * ends
                val onPage = (third as MutableState<(Int) -> Unit>).value
                val y = offset.y - ends
                val least = pointerScope.run { ThumbLeast.toPx() }
                // The thumb covers the span fraction of the track, but is never shorter than
                // ThumbLeast unless the track itself is shorter.
                val thumb = maxOf(place.span.coerceIn(0f, 1f) * track, minOf(track, least))
                val pages = place.pages
                var page = 0
                // With one page, or a thumb filling the track, page stays 0. Example: height 500
                // px with ends of 10 gives a track of 480; span 0.25 gives a thumb of 120; a touch
                // at 250 gives y 240 and fraction (240 - 60) / 360 = 0.5, so with 5 pages the page
                // is round(0.5 * 4) = 2.
                if (pages > 1 && !(track <= thumb)) {
                    // Centres the thumb on the finger; touches beyond either end clamp to the
                    // first or last page.
                    val fraction = ((y - thumb / 2f) / (track - thumb)).coerceIn(0f, 1f)
                    val last = pages - 1
                    page = round(fraction * last).toInt().coerceIn(0, last)
                }
                onPage(page)
            }
            Unit
        }
        4 -> {
            // Stores the row's offset and height; counts a change when they differ from before.
            val coordinates = arg as LayoutCoordinates
            val parent = coordinates.parentLayoutCoordinates
            val top = (if (parent != null) parent.localPositionOf(coordinates, Offset.Zero) else Offset.Zero).y.toInt()
            val height = coordinates.size.height
            val bounds = Pair(top, height)
            val row = second as PagedScope.Row
            // put returns the previous bounds, so a first placement, where that value is null,
            // also counts as a change, while unchanged bounds leave the counter alone.
            if ((first as HashMap<Any?, Pair<Int, Int>>).put(row.key, bounds) != bounds) {
                barSeen
                val changes = third as MutableIntState
                changes.intValue = changes.intValue + 1
            }
            Unit
        }
        5 -> {
            // The listener is added now and removed in onDispose, whose result this case returns
            // for DisposableEffect.
            val effectScope = arg as DisposableEffectScope
            val player = first as ExoPlayer
            val listener = `PlaybackClocksKt$rememberPlaybackSeconds$1$1$listener$1`(second as MutableState<*>, third as MutableDoubleState, player)
            player.addListener(listener)
            effectScope.onDispose { player.removeListener(listener) }
        }
        6 -> {
            // Ends a scrub: seeks when committed, then clears the drag state.
            val commit = arg as Boolean
            val dragFraction = first as MutableState<Float?>
            // Example: a span of (30, 600) and a drag fraction of 0.5 seek to 0.5 * 600 + 30 =
            // 330, so span.first is an offset and span.second a length.
            if (commit) {
                val fraction = dragFraction.value
                if (fraction != null) {
                    val span = (second as MutableState<Pair<Double, Double>>).value
                    (third as PlayerHub).seek(fraction * span.second + span.first)
                }
            }
            // Both drag states are cleared whether or not the scrub was committed, so a cancelled
            // drag never seeks.
            dragFraction.value = null
            scrubAt.value = null
            Unit
        }
        7 -> {
            val scope = arg as LazyListScope
            val episodes = first as ArrayList<*>
            val picking = second as Picking
            val nav = third as Nav
            // An empty list gets a single placeholder item in place of the header item, and the
            // items call below then adds no rows.
            if (episodes.isEmpty()) {
                scope.item(content = ComposableSingletonsPlaylistScreens.lambda_1 as @Composable LazyItemScope.() -> Unit)
            } else {
                scope.item(
                    content = composableLambdaInstance(-1335593720, true, `ScreensKt$EpisodeScreen$3$1$1$12`(picking, episodes, nav, 2))
                        as @Composable LazyItemScope.() -> Unit
                )
            }
            val keyOf = `Doc$$ExternalSyntheticLambda0`(25)
            scope.items(
                episodes.size,
                `AndroidPopup_androidKt$Popup$4$1`(10, keyOf, episodes) as (Int) -> Any,
                `RootMeasurePolicy$measure$4`(5, episodes) as (Int) -> Any?,
                composableLambdaInstance(
                    -632812321,
                    true,
                    `ScreensKt$HomeScreen$lambda$71$lambda$68$lambda$60$lambda$59$$inlined$items$default$20`(episodes, nav, picking, 3)
                ) as @Composable LazyItemScope.(Int) -> Unit
            )
            Unit
        }
        8 -> {
            val scope = arg as PagedScope
            val title = Words.of(R.string.home_editing_this_show)
            val modes = listOf(
                Triple("edit", Words.of(R.string.home_mode_ai), Words.of(R.string.home_mode_ai_detail)),
                Triple("chapters", Words.of(R.string.home_mode_chapters), Words.of(R.string.home_mode_chapters_detail)),
                Triple("transcript", Words.of(R.string.home_mode_transcript), Words.of(R.string.home_mode_transcript_detail)),
                Triple("asIs", Words.of(R.string.home_mode_as_is), Words.of(R.string.home_mode_as_is_detail))
            )
            val library = second as Library
            val rules = first as ShowRules
            val showId = third as String
            scope.choices(title, modes, composableLambdaInstance(2046938459, true, `ScreensKt$ShowSettingsPartScreen$1$1$1`(rules, library, showId, 0)))
            // The chapters choice appears only when AI is enabled in the rules; both choice
            // builders get the same rules, library and show id.
            if (rules.aiEnabled) {
                val chaptersTitle = Words.of(R.string.home_chapters_title)
                val chapterModes = listOf(
                    Pair("whenMissing", Words.of(R.string.home_chapters_when_missing)),
                    Pair("always", Words.of(R.string.home_chapters_always)),
                    Pair("never", Words.of(R.string.home_chapters_never))
                )
                scope.choices(chaptersTitle, chapterModes, composableLambdaInstance(1892975346, true, `ScreensKt$ShowSettingsPartScreen$1$1$1`(rules, library, showId, 1)))
            }
            Unit
        }
        9 -> {
            val enabled = arg as Boolean
            val name = third as String
            (first as Library).updateRules(second as String, `CommonKt$$ExternalSyntheticLambda44`(enabled, name) as (ShowRules) -> ShowRules)
            Unit
        }
        else -> {
            val scope = arg as PagedScope
            val nav = first as Nav
            val state = second as MutableState<*>
            // Seven entries in fixed order: the first six use state, and the seventh uses third.
            scope.item(content = composableLambdaInstance(341388128, true, `ScreensKt$HomeScreen$3$1$5`(nav, state, 10)))
            scope.item(content = composableLambdaInstance(-633875817, true, `ScreensKt$HomeScreen$3$1$5`(nav, state, 11)))
            scope.item(content = composableLambdaInstance(331687000, true, `ScreensKt$HomeScreen$3$1$5`(nav, state, 12)))
            scope.item(content = composableLambdaInstance(1297249817, true, `ScreensKt$HomeScreen$3$1$4$2`(state, 19)))
            scope.item(content = composableLambdaInstance(-2032154662, true, `ScreensKt$HomeScreen$3$1$4$2`(state, 20)))
            scope.item(content = composableLambdaInstance(-1066591845, true, `ScreensKt$HomeScreen$3$1$4$2`(state, 21)))
            val otherState = third as MutableState<*>
            scope.item(content = composableLambdaInstance(-101029028, true, `ScreensKt$HomeScreen$3$1$5`(nav, otherState, 13)))
            Unit
        }
    }
}
