/*
 * The Home screen: HomeScreen draws the top bar (search,
 * refresh, settings, add a podcast), the tabs in the settings' order, and the chosen tab's list
 * through HomeListContent, with the picking bar while several episodes are picked. The rest of the
 * file holds the rows HomeListContent calls: episode rows, section headings, show rows and cards,
 * playlist rows and the empty notes.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galrator.android.Actions
import app.galrator.android.ActionsClickLambda
import app.galrator.android.ActionsLambda6
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.galrator.android.model.Library
import app.galrator.android.model.Playlist
import app.galrator.android.model.Podcast
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD
import kotlin.jvm.internal.Ref

/** The section of the downloads list (HomeListContent's section 5), shown after the settings' tabs. */
const val DOWNLOADS = 5

/** Home on [tab] (a HomeListContent section), or on the start tab the settings choose when null. */
@Composable
fun HomeScreen(nav: Nav, tab: Int?) {
    val library = GalratorApp.lib
    val data by library.state.collectAsState()
    val hidden by library.hiddenShows.collectAsState()
    val settings = mirrored(GalratorApp.settings.values)
    val values = settings.value
    val snips = mirrored(GalratorApp.snips.all)
    val checking by Actions.checking.collectAsState()
    val picking = rememberPicking()
    val expanded = remember { mutableStateOf(false) }
    val scrollIndex = remember { mutableIntStateOf(0) }
    // The start tab: tab 0 unless it is off, then the first tab on in the order but 3 and 4.
    val homeTab = remember { ActionsLambda6(25)() as MutableIntState }
    LaunchedEffect(tab) { if (tab != null) homeTab.intValue = tab }
    val order = Settings.validTabOrder(values.tabOrder).filter(values::tabOn) + DOWNLOADS
    LaunchedEffect(order) { selectHomeTab(order, homeTab.intValue, homeTab) }
    val section = homeTab.intValue
    // The lists, from one snapshot of the library; the four feed groups share no episode.
    val views = remember(data, hidden, values.hideExplicit) { library.views() }
    val inProgress = ArrayList(views.inProgress)
    val ready = views.myFeed.filter { it.state.isDone && it !in inProgress }
    val editing = views.requested.filter { views.visible(it) && it !in inProgress && it !in ready }
    val taken = (inProgress + ready + editing).map { it.id }.toSet()
    val notEdited = views.newReleases.filter { it.id !in taken && !it.state.isDone }
    val podcastsById = data.podcasts.associateBy { it.id }
    val shows = data.podcasts.filter { it.followed && it.id !in hidden }
    val content = HomeListContent(
        section, inProgress, views.newReleases, ready, editing, inProgress, notEdited, library, nav,
        views.downloads, data.playlists, views.newReleases, shows, values.showsLook == "art", expanded,
        settings, picking, picking.on, snips, podcastsById, scrollIndex,
    )
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Row(Modifier.fillMaxWidth().height(Space.Header), verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.weight(1f))
            PressIcon(Words.of(R.string.home_search_hint), remember(nav) { { nav.openSearch() } }) { IconSearch() }
            // Refresh; the icon follows the checking state.
            IconButton(onClick = { Actions.refresh() }) { RefreshIcon(checking) }
            PressIcon(Words.of(R.string.common_settings), remember(nav) { { nav.openSettings() } }) { IconSettings() }
            AddSquare(Words.of(R.string.home_add_podcast), remember(nav) { { nav.open(Screen.Add) } })
            Spacer(Modifier.size(8.dp))
        }
        val names = order.map { if (it == DOWNLOADS) "Downloads" else Settings.TAB_NAMES[it] }
        Tabs(names, order.indexOf(section)) { homeTab.intValue = order[it]; picking.stop() }
        Hairline()
        PagedLazyColumn(Modifier.weight(1f)) { content(this) }
        if (picking.on) {
            val ids = (inProgress + ready + editing + notEdited + views.newReleases + views.downloads).map { it.id }.distinct()
            PickActions(
                picking, ids,
                onAction = { Actions.markPlayedMany(it); picking.stop() },
                onDelete = { Actions.deleteMany(it); picking.stop() },
                label = Words.of(R.string.home_mark_played),
                onAdd = AddToPlaylistHandler(nav, inProgress, ready, ArrayList(editing), notEdited, views.newReleases, views.downloads),
            )
        }
    }
}

/**
 * One episode row: swipe for played/delete (CommonKtEpisodeRow4), tap to open or to pick
 * (PickOrOpenLambda), long press to start picking with it, the row action or pick mark at its end
 * (CommonKtEpisodeRow5). [note] replaces the length line (a download's size).
 */
@Composable
fun episodeRow(e: Episode, nav: Nav, picking: Picking, selectionMode: Boolean, note: String? = null) =
    EpisodeListRow(e, nav, GalratorApp.lib.podcast(e.podcastId), false, picking, selectionMode, note)

/** An episode row naming its show, for lists of several shows (Latest). */
@Composable
fun episodeRow(e: Episode, nav: Nav, podcastsById: Map<String, Podcast>, picking: Picking) =
    EpisodeListRow(e, nav, podcastsById[e.podcastId], true, picking, picking.on, null)

@Composable
private fun EpisodeListRow(e: Episode, nav: Nav, podcast: Podcast?, showPodcast: Boolean, picking: Picking, selectionMode: Boolean, note: String?) {
    val values by GalratorApp.settings.values.collectAsState()
    SwipeRow(
        key = "episode:" + e.id,
        enabled = !selectionMode,
        label = e.title,
        onDelete = remember(e) { EpisodeActionLambda(e, 9) },
        onClick = remember(e, selectionMode) { PickOrOpenLambda(nav, e, picking, selectionMode) },
        // Swiped open: a played episode's row marks it unplayed, a download's row (it carries its
        // size) removes the download, any other row offers played and delete.
        buttons = {
            val variant = if (e.played) 2 else if (note != null) 1 else 0
            if (variant == 0) CommonKtEpisodeRow4(e, 0)()
            else Box(Modifier.width(160.dp).fillMaxHeight(), contentAlignment = Alignment.Center) { CommonKtEpisodeRow4(e, variant)() }
        },
        trailing = { CommonKtEpisodeRow5(nav, e, picking, selectionMode)() },
        // Starts picking with this episode alone, unless picking is on already.
        onLongClick = {
            if (!picking.on) {
                picking.on = true
                picking.picked = setOf(e.id)
                Picking.anyOn = true
            }
        },
    ) {
        Spacer(Modifier.size(Space.Margin))
        EpisodeRow(e, podcast, values.feedLook == "art", showPodcast, true, note)
    }
}

/** Adds [title] and the rows of [items] under [tag] keys; the heading draws a rule after the first section. */
fun homeSection(
    first: Ref.BooleanRef, scope: LazyListScope, nav: Nav, picking: Picking, selectionMode: Boolean,
    title: String, items: List<Episode>, tag: String,
) {
    if (items.isEmpty()) return
    val rule = !first.element
    first.element = false
    scope.item(key = "h$tag") { SectionBreakItem(title, rule) }
    scope.items(items.size, key = { tag + items[it].id }) { episodeRow(items[it], nav, picking, selectionMode) }
}

/** The note of an empty list: add a show when none is followed, else all caught up. */
@Composable
fun EmptyFeedHeader(expanded: MutableState<Boolean>? = null) {
    val none = GalratorApp.lib.state.collectAsState().value.podcasts.none { it.followed }
    Note(Words.of(if (none) R.string.home_empty_add else R.string.home_feed_caught_up), Modifier.padding(Space.Margin))
}

/** The heading of the Latest list. */
@Composable
fun GroupedFeedHeader(episodes: List<Episode>, podcastsById: Map<String, Podcast>) {
    SectionTitle(Words.of(R.string.home_latest_episodes))
}

/** A centred [icon] over [text], for an empty list. */
@Composable
fun EmptyStateCard(text: String, icon: ImageVector) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, Modifier.size(48.dp), tint = Color.Black)
        Note(text, Modifier.padding(top = 12.dp))
    }
}

/** A show's card in the grid: its art and title; a tap opens it through [onOpen] with its id. */
@Composable
fun SimilarCard(podcast: Podcast, onOpen: (String) -> Unit, scrollIndex: MutableIntState, modifier: Modifier = Modifier) {
    Column(modifier.clickable { onOpen(podcast.id) }.padding(vertical = 8.dp)) {
        Artwork(podcast.artworkUrl, Modifier.fillMaxWidth().aspectRatio(1f), 6.dp, 300)
        TextMMD(podcast.title, Modifier.padding(top = 4.dp), maxLines = 2, overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelMedium)
    }
}

/** A show in the list: swipe for its settings or to unfollow it (asked first); a tap opens it. */
@Composable
fun PodcastRow(podcast: Podcast, nav: Nav, library: Library) {
    // The unfollow button asks first (as SwipeButtonsContent's row): the first tap arms it for
    // four seconds, a second tap unfollows.
    val armed = remember(podcast.id) { mutableStateOf(false) }
    LaunchedEffect(armed.value) { showSettingsConfirmReset(armed) }
    SwipeRow(
        key = "show:" + podcast.id,
        enabled = true,
        label = podcast.title,
        onDelete = remember(podcast) { { Actions.deleteShow(podcast) } },
        onClick = remember(podcast) { { nav.open(Screen.Show(podcast.id)) } },
        buttons = {
            SwipeButton(Words.of(R.string.home_show_settings), false, SlidersIcon) { nav.open(Screen.ShowSettings(podcast.id)) }
            SwipeButton(Words.of(if (armed.value) R.string.home_unsubscribe_confirm else R.string.home_unsubscribe), true, Delete,
                remember(nav, podcast) { ActionsClickLambda(nav, podcast, armed, 7) })
        },
        trailing = {},
    ) {
        Spacer(Modifier.size(Space.Margin))
        Artwork(podcast.artworkUrl, Modifier.size(Space.RowArt), 6.dp, 96)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp, vertical = Space.RowPad)) {
            TextMMD(podcast.title, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall)
            TextMMD(podcast.author, maxLines = 1, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** A playlist: a tap opens it; swipe to delete it (with undo). */
@Composable
fun playlistRow(playlist: Playlist, library: Library, nav: Nav) {
    SwipeRow(
        key = "playlist:" + playlist.id,
        enabled = true,
        label = playlist.name,
        onDelete = remember(playlist) { { library.deletePlaylistWithUndo(playlist.id) } },
        onClick = remember(playlist) { { nav.open(Screen.PlaylistView(playlist.id)) } },
        buttons = { SwipeButton(Words.of(R.string.common_delete), true, Delete) { RowSwipe.openId = null; library.deletePlaylistWithUndo(playlist.id) } },
        trailing = {},
    ) {
        Column(Modifier.weight(1f).padding(horizontal = Space.Margin, vertical = Space.RowPad)) {
            TextMMD(playlist.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            TextMMD(Words.many(R.plurals.home_episodes, playlist.episodeIds.size, Words.number(playlist.episodeIds.size)),
                style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** The grey of an episode row's progress track. */
val LineGrey = Color(0xFFBDBDBD)
