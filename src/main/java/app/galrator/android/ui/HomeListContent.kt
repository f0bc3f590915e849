/*
 * Fills a LazyListScope with the rows of one Home tab, chosen by section. The class is itself a
 * function from LazyListScope to Unit, so an instance can be passed straight in as a lazy list's
 * content. Every branch draws on the lists given to the constructor, and settings and pagedItems
 * are read only when invoke runs. Item keys carry per-section prefixes so that rows keep their
 * identity across recomposition.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Podcasts
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.Playlist
import app.galrator.android.model.Podcast
import app.galrator.android.model.Settings
import app.galrator.android.model.Snip
import app.galrator.android.Screen
import androidx.compose.ui.unit.dp
import app.kompakt.podcasts.R
import kotlin.jvm.internal.Ref

/**
 * Body of the Home screen's paged list; [section] picks which list is shown.
 */
class HomeListContent(
    private val section: Int,
    private val resumeItems: List<Episode>,
    private val newItems: List<Episode>,
    private val readyItems: List<Episode>,
    private val editingItems: List<Episode>,
    private val inProgressItems: ArrayList<Episode>,
    private val notEditedItems: List<Episode>,
    private val library: Library,
    private val nav: Nav,
    private val downloadItems: List<Episode>,
    private val playlistItems: List<Playlist>,
    private val episodeItems: List<Episode>,
    private val podcastItems: List<Podcast>,
    private val chunkRows: Boolean,
    private val expandedState: MutableState<Boolean>,
    private val settings: MutableState<Settings.Values>,
    private val picking: Picking,
    private val selectionMode: Boolean,
    private val pagedItems: MutableState<List<Snip>>,
    private val podcastsById: Map<String, Podcast>,
    private val scrollIndex: MutableIntState,
) : (LazyListScope) -> Unit {
  override fun invoke(scope: LazyListScope) {
    // Sections 0, 2, 3, 4 and 5 have their own branches. Any other value, 1 included, shows
    // subscribed podcasts through the else branch.
    when (section) {
      0 -> {
        // The empty header shows only when both the resume and new lists are empty, even though
        // the rows below come from the ready, editing, in-progress and not-edited lists.
        if (resumeItems.isEmpty() && newItems.isEmpty()) scope.item { EmptyFeedHeader(expandedState) }
        // Shared by the four grouped sections below.
        val first = Ref.BooleanRef()
        // A BooleanRef is a single mutable object, so all four homeSection calls see the same
        // flag, which starts as true.
        first.element = true
        if (settings.value.groupFeed) {
          // Group order is fixed: ready, editing, in progress, then not edited. Each call gets its
          // own one-letter tag.
          homeSection(first, scope, nav, picking, selectionMode, Words.of(R.string.home_group_ready), readyItems, "r")
          homeSection(first, scope, nav, picking, selectionMode, Words.of(R.string.home_group_editing), editingItems, "e")
          homeSection(first, scope, nav, picking, selectionMode, Words.of(R.string.home_group_in_progress), inProgressItems, "p")
          homeSection(first, scope, nav, picking, selectionMode, Words.of(R.string.home_group_not_edited), notEditedItems, "n")
        } else {
          // Ungrouped: one list in the chosen feed order.
          val merged = library.sortFeed(settings.value.feedSort, readyItems + editingItems + inProgressItems + notEditedItems)
          // Keys are "a" plus the episode id. Compose rejects duplicate keys in one list, so an
          // episode id must not appear in more than one of the four merged lists.
          scope.items(merged, key = { "a" + it.id }) { episode -> episodeRow(episode, nav, picking, selectionMode) }
        }
      }

      2 -> {
        // Unlike sections 0 and 5, this empty header is built without expandedState. Once there
        // are episodes, a grouped header takes its place.
        if (episodeItems.isEmpty()) scope.item { EmptyFeedHeader() } else scope.item { GroupedFeedHeader(episodeItems, podcastsById) }
        scope.items(episodeItems, key = { "d" + it.id }) { episode ->
          episodeRow(episode, nav, podcastsById, picking)
        }
      }

      3 -> scope.items(playlistItems, key = { "pl" + it.id }) { playlist -> playlistRow(playlist, library, nav) }

      4 -> snipRows(scope, pagedItems.value, nav)

      5 -> {
        // With no downloads only the header is added, because items on an empty list adds nothing.
        if (downloadItems.isEmpty()) scope.item { EmptyFeedHeader(expandedState) }
        scope.items(downloadItems, key = { "w" + it.id }) { episode ->
          episodeRow(episode, nav, picking, selectionMode, sizeText(library.views().downloadSizes[episode.id] ?: 0L))
        }
      }

      else -> {
        if (podcastItems.isEmpty()) scope.item { EmptyStateCard(Words.of(R.string.home_empty_subscribed), Icons.Outlined.Podcasts,) }
        if (chunkRows) {
          // Rows of three, keyed by the first podcast in each row.
          val rows = podcastItems.chunked(3).withIndex().toList()
          scope.items(rows, key = { (_, row) -> "sg" + row.first().id }) { (_, row) ->
            Row(
              Modifier.fillMaxWidth().height(IntrinsicSize.Min),
              horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
              // Equal weights give each card a third of the width. fillMaxHeight together with the
              // Row's IntrinsicSize.Min height makes every card in a row as tall as the tallest
              // one.
              row.forEach { e -> SimilarCard(e, { nav.open(Screen.Show(it)) }, scrollIndex = scrollIndex, modifier = Modifier.weight(1f).fillMaxHeight()) }
              // Pads a short last row. A row of 1 gets 2 spacers, so its card stays a third wide
              // instead of stretching.
              repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
          }
        } else {
          // Plain podcast ids serve as keys here, with no prefix.
          scope.items(podcastItems, key = { it.id }) { podcast ->
            PodcastRow(podcast, nav, library)
          }
        }
      }
    }
  }
}
