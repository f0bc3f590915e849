/*
 * The episode screen (Screen.Episode) and the items its paged list is built from: the header with
 * the edit request, the saved-time tally, the rules and file rows, the summary, the content notes,
 * the cuts to keep or skip, the scripture passages, the chapters, the play-next list, then the show
 * notes and what was learned from this show.
 */
package app.galrator.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.feeds.Html
import app.galrator.android.model.Analysis
import app.galrator.android.model.Chapter
import app.galrator.android.model.Episode
import app.galrator.android.model.Podcast
import app.galrator.android.model.Scripture
import app.galrator.android.model.ScriptureRef
import app.galrator.android.model.Segment
import app.galrator.android.model.ShowRules
import app.galrator.android.model.TimeFormat
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Parsed show notes by their raw text, so reopening an episode does not parse them again. */
internal val noteParagraphs = android.util.LruCache<String, List<List<Html.Piece>>>(20)

/**
 * The page of episode [episodeId]; GonePage when the library no longer holds it. The analysis is
 * read again whenever the episode changes (an edit finishes, a cut is recounted).
 */
@Composable
fun EpisodeScreen(nav: Nav, episodeId: String) {
    val lib = GalratorApp.lib
    val data by lib.state.collectAsState()
    val episode = data.episodes[episodeId]
    val podcast = episode?.let { e -> data.podcasts.firstOrNull { it.id == e.podcastId } }
    if (episode == null || podcast == null) {
        GonePage(nav, episodeId)
        return
    }
    val analysis = remember(episodeId) { mutableStateOf<Analysis?>(null) }
    val showAnalysis = remember(episodeId) { mutableStateOf(true) }
    LaunchedEffect(episode) {
        analysis.value = withContext(Dispatchers.IO) { lib.analysis(episodeId) }
        speakerCheck(analysis.value, episode)
    }
    val content = remember(episodeId) { mutableStateOf<Content?>(null) }
    content.value = analysis.value?.takeIf { it.contentChecked || it.transcript.isNotEmpty() }?.let(::Content)
    val clean = Actions.isClean(episode)
    val muted = produceState<Int>(0, episode, clean) { loadMutedCount(clean, episode) }
    val mutedCount = remember(episodeId) { mutableStateOf<Int?>(null) }
    mutedCount.value = muted.value
    val notesHtml by produceState("", episodeId) { value = lib.notes(episodeId).ifEmpty { episode.summary } }
    val paragraphs by produceState(emptyList<List<Html.Piece>>(), notesHtml) { loadParagraphs(notesHtml) }
    // The next episodes of the show, oldest first, follow this one on the page.
    val next = data.episodes.values.filter { it.podcastId == podcast.id && it.pubDate > episode.pubDate && !it.played }
        .sortedBy { it.pubDate }.take(3)
    Column(Modifier.fillMaxSize()) {
        Bar(podcast.title, nav)
        PagedColumn(Modifier.weight(1f)) {
            EpisodeScreenItems(
                episode, episodeId, podcast, false, clean, nav, next, mutedCount, analysis, showAnalysis, content,
                episode.state.savedSeconds, podcast.rules,
            )
            if (paragraphs.isNotEmpty()) {
                item(null, true) { ScreensLambda2.INSTANCE4() }
                item { CommonLambda3.INSTANCE22(paragraphs.map { p -> p.joinToString("") { it.url?.takeIf { u -> u != it.text }?.let { u -> "${it.text} $u" } ?: it.text } }) }
            }
            val lessons = podcast.rules.lessons
            if (lessons.isNotEmpty()) {
                item(null, true) { SectionTitle(Words.of(R.string.home_learned)) }
                items(lessons, null) { CommonLambda3.INSTANCE21(it) }
                item { EpisodeNoteContent(podcast.id, 2)() }
            }
        }
    }
}

/**
 * The top of the episode page: its title, show, date and length, the edit's state, and the button
 * that asks for an edit or stops the one under way.
 */
@Composable
internal fun EpisodeScreenHeaderContent(episode: Episode, podcast: Podcast, duration: Double, rules: ShowRules?, isFav: Boolean, nav: Nav) {
    Column(Modifier.fillMaxWidth().padding(Space.Margin, 8.dp)) {
        TextMMD(episode.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        val date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(episode.pubDate))
        TextMMD(listOfNotNull(podcast.title, date, episode.duration?.let(TimeFormat::format)).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        val state = episode.state
        val status = when {
            state.isBusy -> state.stepText.ifEmpty { Words.of(R.string.app_one_editing) }
            else -> state.messageText
        }
        if (status.isNotEmpty()) Note(status, Modifier.padding(top = 8.dp))
    }
    if (episode.state.isBusy || episode.editRequested) {
        ActionRow(Words.of(R.string.common_cancel), remember(episode) { { Actions.stopEditing(episode) } })
    } else if (rules?.enabled != false) {
        Column(Modifier.fillMaxWidth().clickable { Actions.requestEdit(episode, false) }.padding(Space.Margin, Space.RowPad)) {
            CommonLambda3.INSTANCE3(Unit)
        }
    }
}

/** The time the edit saved, with the muted-word count beside it when [showTally]. */
@Composable
internal fun EpisodeScreenSavedTallyContent(saved: Double, showTally: Boolean, muted: androidx.compose.runtime.MutableState<Int?>) {
    SavedTallyContent(saved, showTally, muted)()
}

/** Time saved and, with [swearLine], how many swear words are muted. */
@Composable
internal fun SavedTally(saved: Double, muted: Int?, swearLine: Boolean) {
    ValueRow(Words.of(R.string.settings_time_saved), TimeFormat.format(saved))
    if (swearLine && muted != null && muted > 0) {
        Note(Words.many(R.plurals.settings_swears_muted, muted, Words.number(muted)))
    }
}

/** This episode's clean-listening switch (its own choice over the show's). */
@Composable
internal fun EpisodeRulesContent(episode: Episode, rules: ShowRules?) {
    if (rules == null) return
    SwitchRow(Words.of(R.string.settings_clean_listening), Words.of(R.string.settings_clean_detail), Actions.isClean(episode)) {
        Actions.setCleanListening(episode.id, it)
    }
}

/** Where the episode's audio comes from: the downloaded file, or the feed's address. */
enum class EpisodeRow { LOCAL, REMOTE }

/** One of the episode's audio rows. */
@Composable
internal fun EpisodeRowContent(episode: Episode, row: EpisodeRow) {
    when (row) {
        EpisodeRow.LOCAL -> Note(episode.localFile.orEmpty().substringAfterLast('/'), Modifier.padding(horizontal = Space.Margin))
        EpisodeRow.REMOTE -> Note(episode.audioUrl, Modifier.padding(horizontal = Space.Margin))
    }
}

/** The AI's summary of the episode. */
@Composable
internal fun EpisodeScreenNoteContent(summary: String) = EpisodeNoteContent(summary, 0)()

/** "In this episode": the swear words heard and the sexual content found. */
@Composable
internal fun ContentItem(content: Content) {
    SectionTitle(Words.of(R.string.home_in_this_episode))
    for ((word, count) in content.tally.swearing) Note("$word × $count", Modifier.padding(horizontal = Space.Margin))
    if (content.tally.godsName > 0) Note("${Words.of(R.string.settings_gods_name)} × ${content.tally.godsName}", Modifier.padding(horizontal = Space.Margin))
    if (content.sexual.isNotEmpty()) Note("${Words.of(R.string.player_cut_sexual)} × ${content.sexual.size}", Modifier.padding(horizontal = Space.Margin))
}

/** The heading of the cuts. */
@Composable
internal fun EpisodeScreenSegmentHeaderContent() = ScreensLambda2.INSTANCE1()

/** One cut of the edit: its label and times; the switch skips it (on) or keeps it (off). */
@Composable
internal fun PagedItemsContent(segment: Segment, rules: ShowRules, sourceId: String) {
    var skipped by remember(segment) { mutableStateOf(segment.isSkipped(rules)) }
    SwitchRow(segment.label.ifEmpty { segment.kind }, "${TimeFormat.format(segment.start)} – ${TimeFormat.format(segment.end)}", skipped) {
        skipped = it
        Actions.setCut(sourceId, segment.id, it)
    }
}

/** A scripture reference of the analysis and its place ([range]) among the references. */
class UiRef(val ref: ScriptureRef, val range: IntRange)

/** The passages to list: one per reference, in the analysis's order. */
fun passages(refs: List<ScriptureRef>): List<UiRef> = refs.mapIndexed { i, ref -> UiRef(ref, i..i) }

/** The heading of the scripture passages. */
@Composable
internal fun EpisodeScriptureRowContent() = ScreensLambda2.INSTANCE2()

/** One passage row; a tap plays the episode from the passage. */
@Composable
internal fun UiRefContent(ref: ScriptureRef, sourceId: String, episode: Episode, range: IntRange, nav: Nav) {
    val passage = Scripture.Passage(ref.start, ref.end, ref.reference, ref.translation, range.first, range.last - range.first + 1)
    remember(sourceId, episode, nav) { EpisodeScreenLambda(0, sourceId, episode, nav) }(passage)
}

/** The heading of the chapters. */
@Composable
internal fun EpisodeScreenChaptersGridHeaderContent() = ScreensLambda2.INSTANCE3()

/** One chapter row; a tap plays the episode from the chapter. */
@Composable
internal fun EpisodeScreenChapterGridRowContent(chapter: Chapter, template: String, sourceId: String, episode: Episode, nav: Nav) {
    remember(sourceId, episode, nav, template) { EpisodeChoiceRowsContent(sourceId, episode, nav, template) }(chapter)
}

/** The heading of the play-next list. */
@Composable
internal fun EpisodesHeaderContent() = SectionTitle(Words.of(R.string.settings_play_next))

/** One episode of the play-next list; a tap plays it. */
@Composable
internal fun EpisodeScreenPostEpisodeItemContent(next: Episode) {
    TextMMD(
        next.title,
        Modifier.fillMaxWidth().clickable { Actions.play(next, true) }.padding(Space.Margin, Space.RowPad),
        color = Color.Black,
        style = MaterialTheme.typography.bodyLarge,
    )
}
