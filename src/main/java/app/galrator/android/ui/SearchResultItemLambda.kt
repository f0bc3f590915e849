/*
 * Renders one search result row on the add screen for a lazy list, indexed into items. Whether the
 * podcast is followed comes from the current library state, by matching the result's feedUrl
 * against podcast ids with the followed flag. That flag picks both the row's tap handler arguments
 * and which of two outlined buttons appears. A followed podcast's button opens the show, and an
 * unfollowed one's follows it in scope, with followState taking the outcome's message.
 */
package app.galrator.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.feeds.SearchResult
import app.galrator.android.model.LibraryData
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD
import kotlinx.coroutines.CoroutineScope

/** Search result row on the add screen, with a button that depends on whether the podcast is followed. */
class SearchResultItemLambda(
	val items: List<SearchResult>,
	val keyboard: SoftwareKeyboardController?,
	val focus: FocusManager,
	val nav: Nav,
	val state: MutableState<LibraryData>,
	val scope: CoroutineScope,
	val followState: MutableState<*>,
) {
	@Composable
	operator fun invoke(
		itemScope: LazyItemScope,
		index: Int,
	) {
		val result = items[index]
		// Reading state.value here recomposes the row when the library changes, so the button
		// flips after a follow.
		val sub = state.value
		// The podcast must be both present and followed; a present but unfollowed podcast counts
		// as not subscribed.
		val subscribed =
			sub.podcasts.any { it.id == result.feedUrl && it.followed }
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.clickable(
					role = Role.Button,
					onClick = AddScreenResultClick(nav, subscribed, result, keyboard, focus),
				)
				.padding(horizontal = Space.Margin, vertical = 10.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			Column(modifier = Modifier.weight(1.0f)) {
				Text(
					text = result.title,
					style = MaterialTheme.typography.titleSmall,
					fontWeight = FontWeight.Bold,
				)
				// ExplicitMark supplies the inline content that withExplicit refers to in the
				// author text.
				Text(
					text = result.author.withExplicit(result.explicit),
					style = MaterialTheme.typography.labelMedium,
					inlineContent = ExplicitMark,
				)
			}
			if (subscribed) OutlinedButton(
				onClick = AddScreenNavAction(nav, result, keyboard, focus, 0),
				content = { TextMMD(Words.of(R.string.common_open)) },
			)
			else OutlinedButton(
				onClick = AddScreenAction(result, scope, followState, 0),
				content = { TextMMD(Words.of(R.string.common_add)) },
			)
		}
		// The hairline follows the Row, so each result, including the last, is separated.
		Hairline()
	}
}
