/*
 * What the show, show-settings, preview, add and instructions screens share: the explicit mark
 * and the row of hidden explicit episodes, the labels of modes, policies and dates, an
 * episode row's play button, the preview's take-one steps, the add screen's search and keyboard
 * helpers, the show-rule changes of the settings rows, and the instructions store.
 */
package app.galrator.android.ui

import android.text.format.DateFormat
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.feeds.ParsedItem
import app.galrator.android.feeds.SearchResult
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.ShowRules
import app.galrator.android.takeOne
import app.kompakt.podcasts.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The AI editor's own instructions: a show's (by id) or, for a null id, the global ones. */
object Instructions {
    /** The instructions of [showId], or the global ones for null. */
    fun read(showId: String?): String =
        if (showId == null) GalratorApp.settings.v.globalInstructions
        else GalratorApp.lib.podcast(showId)?.rules?.customInstructions.orEmpty()

    /** Saves [text] as [showId]'s instructions, or as the global ones for null. */
    fun write(showId: String?, text: String) {
        if (showId == null) GalratorApp.settings.update { copy(globalInstructions = text) }
        else GalratorApp.lib.updateRules(showId) { it.copy(customInstructions = text) }
    }
}

/** The key of the explicit mark in [ExplicitMark]. */
private const val EXPLICIT = "explicit"

/** This text with the explicit mark after it when [explicit]; draw it with [ExplicitMark]. */
fun String.withExplicit(explicit: Boolean): AnnotatedString = buildAnnotatedString {
    append(this@withExplicit)
    if (explicit) {
        append(' ')
        appendInlineContent(EXPLICIT, "E")
    }
}

/** [text] with the explicit mark when [explicit]. */
@JvmName("withExplicitOf")
fun withExplicit(text: String, explicit: Boolean): AnnotatedString = text.withExplicit(explicit)

/** The inline content of the explicit mark: a boxed E. */
val ExplicitMark: Map<String, InlineTextContent> = mapOf(
    EXPLICIT to InlineTextContent(Placeholder(1.2.em, 1.2.em, PlaceholderVerticalAlign.TextCenter)) {
        Box(Modifier.fillMaxSize().border(1.dp, Color.Black, RoundedCornerShape(2.dp)), contentAlignment = Alignment.Center) {
            Text("E", fontSize = 8.sp, fontWeight = FontWeight.Bold)
        }
    },
)

/** Tells how many episodes ([count]) are hidden as explicit; a tap opens the clean-listening settings. */
@Composable
fun ExplicitHiddenRow(count: Int, nav: Nav) {
    if (count > 0) SettingsLink(
        Words.of(R.string.settings_clean_explicit_hidden),
        Words.many(R.plurals.home_episodes, count, Words.number(count)),
    ) { nav.open(Screen.SettingsClean) }
}

/** The name of editing mode [mode] (edit, chapters, transcript, asIs). */
fun modeName(mode: String): String = Words.of(
    when (mode) {
        "chapters" -> R.string.home_mode_chapters
        "transcript" -> R.string.home_mode_transcript
        "asIs" -> R.string.home_mode_as_is
        else -> R.string.home_mode_ai
    },
)

/** The label of new-episode policy [key] for a show edited in [mode]; every mode shares the labels. */
@Suppress("UNUSED_PARAMETER")
fun policyLabel(key: String, mode: String): String = policyLabel(key)

/** The local date pattern for [skeleton], or [fallback] where the platform has none. */
fun datePattern(skeleton: String, fallback: String): String =
    runCatching { DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton) }.getOrNull() ?: fallback

/** A short date (month and day) of [ms]. */
fun shortDate(ms: Long): String = SimpleDateFormat(datePattern("MMMd", "MMM d"), Locale.getDefault()).format(Date(ms))

/** A short line on [episode]'s length: the time left once started, else the whole; blank when unknown. */
fun brief(episode: Episode): String {
    val seconds = (if (episode.isInProgress) episode.remaining else episode.duration)?.takeIf { it > 0 } ?: return ""
    val minutes = Math.round(seconds / 60).toInt()
    return if (minutes >= 60) Words.many(R.plurals.work_hours_minutes, minutes % 60, Words.number(minutes / 60), Words.number(minutes % 60))
    else Words.many(R.plurals.work_minutes, minutes, Words.number(minutes))
}

/** An episode row's trailing button: plays [episode]. */
@Composable
fun RowAction(episode: Episode, nav: Nav) {
    PressIcon(Words.of(R.string.common_play), { Actions.play(episode, false) }) { PlayPauseIcon(false) }
}

/** A preview row's tap: opens the library's episode [match], else takes [item] in and opens it. */
internal fun openEpisode(match: Episode?, nav: Nav, show: SearchResult, read: Deferred<Result<ParsedFeed>>, item: ParsedItem) {
    if (match != null) nav.open(Screen.Episode(match.id))
    else Actions.actionScope.launch(Dispatchers.Main) { takeOne(read, false, nav::open, show.feedUrl, item) }
}

/** A preview row's button: takes [item] in and gets it by the new-show mode. */
internal fun openShow(show: SearchResult, read: Deferred<Result<ParsedFeed>>, item: ParsedItem, nav: Nav) {
    Actions.actionScope.launch(Dispatchers.Main) { takeOne(read, true, nav::open, show.feedUrl, item) }
}

/** Hides the soft keyboard and clears focus. */
fun putKeyboardAway(keyboard: SoftwareKeyboardController?, focus: FocusManager) {
    keyboard?.hide()
    focus.clearFocus()
}

/** Puts the keyboard away and searches podcasts for the [query] (nothing for a blank one). */
internal fun search(
    scope: CoroutineScope,
    query: MutableState<String>,
    keyboard: SoftwareKeyboardController?,
    focus: FocusManager,
    message: MutableState<String?>,
    busy: MutableState<Boolean>,
    results: MutableState<List<SearchResult>>,
    list: LazyListState,
) {
    putKeyboardAway(keyboard, focus)
    // The search ends by scrolling the list, which only the main thread may do.
    if (query.value.isNotBlank()) scope.launch(Dispatchers.Main) { runSearch(busy, message, query.value.trim(), results, list) }
}

/** The show's editing mode as its settings choose it. */
internal fun getMode(rules: ShowRules): String = rules.mode

/** A show-settings choice of [value]: [kind] 0 saves the editing mode, 1 the chapter mode, 2 the new-episode policy. */
internal class ShowSettingsChoiceAction(
    private val library: Library,
    private val id: String,
    private val value: String,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() = when (kind) {
        0 -> saveSkipMode(library, id, value)
        1 -> library.updateRules(id) { it.copy(chapterMode = value) }
        else -> saveNewEpisodes(library, id, value)
    }
}

/** The skip steps of a show's rules: [code] 11/12 add 5 s to the intro/outro skip, 13/14 take 5 s off (not below 0). */
internal class ShowRulesUpdate(private val code: Int) : (ShowRules) -> ShowRules {
    override fun invoke(r: ShowRules): ShowRules = when (code) {
        11 -> r.copy(skipIntroSeconds = r.skipIntroSeconds + 5)
        12 -> r.copy(skipOutroSeconds = r.skipOutroSeconds + 5)
        13 -> r.copy(skipIntroSeconds = maxOf(0.0, r.skipIntroSeconds - 5))
        else -> r.copy(skipOutroSeconds = maxOf(0.0, r.skipOutroSeconds - 5))
    }
}
