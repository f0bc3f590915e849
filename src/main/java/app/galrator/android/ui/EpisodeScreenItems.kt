/*
 * Builds the episode screen's paged list in a fixed order: header, saved-time tally, rules, file
 * rows, summary note, then the analysis sections and the post-play list. Each mutable state is
 * read once while the items are declared. The segment, scripture and chapter sections all depend
 * on one gated analysis value, and the post-play rows depend on the same show flag.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import app.galrator.android.Nav
import app.galrator.android.model.Analysis
import app.galrator.android.model.Episode
import app.galrator.android.model.Podcast
import app.galrator.android.model.ShowRules
import app.galrator.android.model.TimeFormat

internal fun PagedScope.EpisodeScreenItems(
    episode: Episode,
    sourceId: String,
    podcast: Podcast,
    isFav: Boolean,
    showTally: Boolean,
    nav: Nav,
    postPlayList: List<Episode>,
    localDeletedCount: MutableState<Int?>,
    analysisState: MutableState<Analysis?>,
    showAnalysisState: MutableState<Boolean>,
    contentState: MutableState<Content?>,
    duration: Double,
    rules: ShowRules?,
) {
    item { app.galrator.android.ui.EpisodeScreenHeaderContent(episode, podcast, duration, rules, isFav, nav) }
    // A null deleted count counts as zero, so the tally appears only when the duration is at least
    // one or something was deleted locally.
    if (duration >= 1.0 || (localDeletedCount.value ?: 0) > 0) {
        item {
            app.galrator.android.ui.EpisodeScreenSavedTallyContent(
                duration,
                showTally,
                localDeletedCount
            )
        }
    }
    item { EpisodeRulesContent(episode, rules) }
    // The local row is added only for downloaded episodes, and the remote row is always added
    // after it.
    if (episode.isDownloaded) item { EpisodeRowContent(episode, EpisodeRow.LOCAL) }
    item { EpisodeRowContent(episode, EpisodeRow.REMOTE) }
    // A blank or missing summary yields no note item at all.
    val summary: String? = analysisState.value?.summary?.takeIf { it.isNotBlank() }
    if (summary != null) {
        item { EpisodeScreenNoteContent(summary) }
    }
    // This item has no content and sits between the note and the analysis-driven sections.
    item {}
    // This is null whenever the show flag is off, so one check hides segments, scripture and
    // chapters together.
    val analysis:
        Analysis? =
        if (showAnalysisState.value == true) analysisState.value else null
    val content = contentState.value
    if (content != null && showAnalysisState.value) {
        item { ContentItem(content) }
    }
    if (analysis != null && rules != null && analysis.segments.isNotEmpty()) {
        item(null, true) { app.galrator.android.ui.EpisodeScreenSegmentHeaderContent() }
        items(
            list = analysis.segments,
            key = { it.id },
        ) { segment ->
            PagedItemsContent(segment, rules, sourceId)
        }
    }
    // Scripture passages are gathered only when the rules enable scripture and analysis is shown.
    val passages = if (rules?.scripture == true && analysis != null) {
        passages(analysis.scripture)
    } else {
        emptyList()
    }
    if (passages.isNotEmpty()) {
        item(null, true) { app.galrator.android.ui.EpisodeScriptureRowContent() }
        items(passages, null) { passage ->
            val reference = passage.ref
            app.galrator.android.ui.UiRefContent(reference, sourceId, episode, passage.range, nav)
        }
    }
    if (analysis != null && rules != null) {
        val chapters = analysis.chapters(rules.chapterMode)
        if (chapters.isNotEmpty()) {
            item(null, true) { app.galrator.android.ui.EpisodeScreenChaptersGridHeaderContent() }
            // The widest start label with every digit zeroed serves as a width template,
            // so the labels line up across rows.
            val widest = chapters.map { TimeFormat.format(it.start) }
                .maxBy { it.length }
            // For example, starts formatted as "5:02" and "1:23:45" give the template "0:00:00";
            // the non-empty check above keeps maxBy from throwing on an empty list.
            val template = Regex("\\d").replace(widest, "0")
            items(chapters, null) { chapter ->
                app.galrator.android.ui.EpisodeScreenChapterGridRowContent(chapter, template, sourceId, episode, nav)
            }
        }
    }
    // The header is skipped for an empty list, while the rows below still follow only the show
    // flag.
    if (showAnalysisState.value == true && postPlayList.isNotEmpty()) {
        item(null, true) { EpisodesHeaderContent() }
    }
    if (showAnalysisState.value == true) {
        items(postPlayList, null)
        { playSource -> EpisodeScreenPostEpisodeItemContent(playSource) }
    }
}
