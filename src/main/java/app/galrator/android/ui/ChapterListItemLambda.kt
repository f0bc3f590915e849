/*
 * Renders one row of a chapter list, as the content function a lazy list calls with an item index.
 * The row reads the chapter's time span from ui, the playback head from scrubAt or clock, the
 * episode's heard chapters and the analysis's disabled chapter starts. From these it draws a
 * progress band, a cut strip, an optional include checkbox, the title, the scripture passages and
 * the time. Tapping the row asks hub to play from the chapter start, and the checkbox writes back
 * through Actions.setChapterEnabled.
 */
package app.galrator.android.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galrator.android.Actions
import app.galrator.android.Words
import app.galrator.android.model.Analysis
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Scripture
import app.galrator.android.model.TimeFormat
import app.galrator.android.play.PlayerHub
import app.galrator.android.play.PlayerHub.Ui
import app.kompakt.podcasts.R
import kotlin.math.abs
import kotlin.math.max

/** Row of the chapter list: progress band, cut strip, scripture passages and remaining time. */
class ChapterListItemLambda(
	val items: List<Chapter>,
	val ui: Ui,
	val analysis: Analysis?,
	val episode: Episode,
	val clock: MutableDoubleState,
	val hub: PlayerHub,
	val passages: List<Scripture.Passage>,
) {
	@Composable
	operator fun invoke(
		itemScope: LazyItemScope,
		index: Int,
	) {
		val chapter = items[index]
		// The pair gives the chapter's start and end in seconds, and every overlap and progress
		// test below uses that span.
		val range = ui.chapterRange(index)
		val s: Double = range.first
		val e: Double = range.second
		// The checkbox column shows only when an analysis exists and its fileName is non-empty; a
		// null analysis counts as empty.
		val showCheck = !(analysis?.fileName?.isEmpty() ?: true)
		// Starts are matched within half a second, so a disabled start of 12.3 matches a chapter
		// at 12.0; true means no disabled start matched.
		val chapterInCut: Boolean =
			!(analysis?.disabledChapterStarts?.any { abs(it - chapter.start) < 0.5 } ?: false)
		val isNow: Boolean = ui.chapterIndex == index
		// The current chapter never shows as done, even if it is listed in heardChapters.
		val isDone: Boolean = !isNow && episode.heardChapters.any { abs(it - chapter.start) < 0.5 }
		val tint = Color.Black
		// Only the current row follows the head, and a scrub position wins over the clock while it
		// is set.
		val head = if (isNow) scrubAt.value ?: clock.value else 0.0
		// Example: s=100, e=160, head=130 gives 30/60 = 0.5. The span is floored at 1 so a
		// zero-length chapter cannot divide by zero, and the result is clamped to 0..1.
		val play = if (isNow) ((head - s) / (e - s).coerceAtLeast(1.0)).toFloat().coerceIn(0.0f, 1.0f) else 0.0f
		// Offline builds have no Resources and fall back to the bundled English strings.
		val resources = Words.resources
		val playLabel = if (resources == null) {
			Words.English.format(arrayOf(), Words.English.strings[Words.English.names[R.string.player_play_chapter]] ?: "")
		} else {
			resources.getString(R.string.player_play_chapter)
		}
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.semantics {
					selected = isNow
					if (isDone) customActions = listOf(
						CustomAccessibilityAction("Listened") {
							true
						},
					)
				}
				.clickable(
					onClickLabel = playLabel,
					role = Role.Button,
				) { hub.run { seek(chapter.start); resume() } },
		) {
			// The band fills the row's width times play, drawn behind the row content.
			if (isNow) Canvas(modifier = Modifier.matchParentSize()) {
				val band: Color = Color.Black.copy(alpha = 0.10f)
				drawRect(band, size = size.copy(width = size.width * play))
			}
			// A skip overlaps when it ends after s and starts before e, so a skip of 90–110
			// touches a chapter of 100–160.
			val hasCut = ui.skips.any { it.end > s && it.start < e }
			if (hasCut) CutStrip(
				start = s,
				end = e,
				skips = ui.skips,
				modifier = Modifier
					.align(Alignment.BottomStart)
					.padding(bottom = 3.0.dp),
			)
			Row(
				modifier = Modifier.fillMaxWidth().heightIn(min = Space.Row),
				verticalAlignment = Alignment.CenterVertically,
			) {
				if (showCheck) {
					// Tapping flips the state: an included chapter is passed excluded = true.
					Box(
						modifier = Modifier
							.width(Space.IconColumn)
							.heightIn(min = 48.dp)
							.semantics {
								selected = !chapterInCut
							}
							.clickable(
								role = Role.Checkbox,
								onClick = {
									Actions.setChapterEnabled(episode.id, chapter.start, enabled = !chapterInCut)
								},
							)
							.padding(start = Space.Margin),
						contentAlignment = Alignment.CenterStart,
					) {
						ChapterCheck(chapterInCut, false, 0.dp)
					}
				} else Spacer(modifier = Modifier.width(Space.Margin))
				// Extra bottom padding keeps the text clear of the cut strip at the row's bottom
				// edge.
				Column(
					modifier = Modifier
						.weight(1.0f)
						.padding(
							top = Space.RowPad,
							bottom = if (hasCut) Space.RowPad + 6.dp else Space.RowPad,
						),
				) {
					Text(
						text = chapter.title,
						style = MaterialTheme.typography.bodyMedium,
						fontWeight = if (isNow) FontWeight.Bold else FontWeight.Normal,
						color = tint,
						textDecoration = if (chapterInCut) null else TextDecoration.LineThrough,
						overflow = TextOverflow.Ellipsis,
						maxLines = 2,
					)
					// A passage belongs to the chapter when its start falls in the half-open span
					// [s, e).
					val inChapter = passages.filter { it.start >= s && it.start < e }
					if (inChapter.isNotEmpty()) {
						val args = arrayOf<Any>(inChapter.joinToString(", ") { it.reference })
						val readsResources = Words.resources
						val readsLabel = if (readsResources == null) {
							Words.English.format(args, Words.English.strings[Words.English.names[R.string.player_reads]] ?: "")
						} else {
							readsResources.getString(R.string.player_reads, *args)
						}
						Text(
							text = readsLabel,
							modifier = Modifier.padding(top = 2.0.dp),
							style = MaterialTheme.typography.labelSmall,
							color = tint,
							overflow = TextOverflow.Ellipsis,
							maxLines = 1,
						)
					}
				}
				// The current chapter shows time left, floored at zero, after a minus sign; other
				// chapters show their full length.
				Text(
					text = if (isNow) "\u2212" + TimeFormat.format(max(0.0, e - head)) else TimeFormat.format(e - s),
					modifier = Modifier.padding(start = 8.dp, end = Space.DividerEnd),
					style = MaterialTheme.typography.labelMedium,
					color = tint,
				)
			}
		}
		// The separator is drawn after the Box, so every row, including the last, ends with one.
		Dotted()
	}
}
