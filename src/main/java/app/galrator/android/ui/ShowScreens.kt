/*
 * The pages of one show and of finding shows: the show (header, latest episodes, refresh and
 * settings buttons), its settings and their parts (editing, new episodes, what to cut,
 * listening), the preview of a show not followed yet, the add page (search and OPML import), and
 * the editor's instructions, global or for one show. Each is put together from its row pieces.
 */
package app.galrator.android.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.feeds.SearchResult
import app.galrator.android.model.Episode
import app.galrator.android.model.Kinds
import app.galrator.android.model.LibraryData
import app.galrator.android.model.Podcast
import app.galrator.android.model.Problems
import app.galrator.android.model.Settings
import app.galrator.android.model.ShowRules
import app.galrator.android.play.refreshSkips
import app.galrator.android.readFeedCoroutine
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/** The library's data as Compose state, following every change. */
@Composable
private fun libraryState(): MutableState<LibraryData> = mirrored(GalratorApp.lib.state)

/** The settings as Compose state, following every change. */
@Composable
private fun settingsState(): MutableState<Settings.Values> = mirrored(GalratorApp.settings.values)

/** A show page's head: cover, author and the info line. */
@Composable
fun ShowHeaderContent(podcast: Podcast) {
    // Cover and author sit side by side and are centred vertically; the info line is drawn after
    // this Row, not inside it, so it spans the full width below.
    Row(Modifier.padding(start = Space.Margin, end = Space.Margin, top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        // The cover is laid out at 72 dp while 256 is passed as sizePx to Artwork.
        Artwork(podcast.artworkUrl, Modifier.size(72.dp), sizePx = 256)
        // The author is capped at two lines so a long name cannot push the row taller than the
        // cover by much.
        TextMMD(podcast.author, Modifier.padding(start = 12.dp), maxLines = 2, style = MaterialTheme.typography.labelMedium)
    }
    // ShowInfo draws the mode, policy and feed-limit line and ends with its own hairline, so no
    // divider is added here.
    ShowInfo(podcast)
}

/** One episode of a show page: title and date, a tap opens it, the button plays it. */
@Composable
private fun ShowEpisodeRow(episode: Episode, nav: Nav) {
    // clickable comes before padding in the chain, so the tap area takes in the padding too; there
    // is no end padding, which leaves the trailing play button at the row's edge.
    Row(
        Modifier.fillMaxWidth().heightIn(min = Space.Row).clickable { nav.open(Screen.Episode(episode.id)) }
            .padding(start = Space.Margin, top = Space.RowPad, bottom = Space.RowPad),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text whatever width the play button leaves, so long titles ellipsize
        // instead of pushing the button out.
        Column(Modifier.weight(1f)) {
            TextMMD(episode.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            // brief returns "" when the length is unknown or not positive, and the blank filter
            // drops it so no dangling separator is left: "Mar 3 · 42 min" becomes plain "Mar 3".
            // The explicit placeholder only draws because ExplicitMark is passed as inlineContent.
            TextMMD(listOf(shortDate(episode.pubDate), brief(episode)).filter(String::isNotBlank).joinToString(" · ")
                .withExplicit(episode.explicit), inlineContent = ExplicitMark, style = MaterialTheme.typography.labelMedium)
        }
        // The trailing button plays the episode directly, while a tap elsewhere on the row opens
        // the episode page.
        RowAction(episode, nav)
    }
    // Each episode row is followed by its own divider, including the last one.
    RowDivider()
}

/** The page of followed show [podcastId]: its head, its episodes in the show's order, refresh and settings. */
@Composable
fun ShowScreen(nav: Nav, podcastId: String) {
    val lib = GalratorApp.lib
    // Reading .value from the mirrored state makes this screen recompose on every library change,
    // so the list and header follow refreshes and rule edits.
    val data = libraryState().value
    // When the show is no longer in the library, for example after unfollowing, GonePage is
    // composed and the rest of this screen is skipped.
    val podcast = data.podcasts.firstOrNull { it.id == podcastId } ?: return GonePage(nav, podcastId)
    val scope = rememberCoroutineScope()
    // Plain remember, not saveable: the checking flag resets if the screen is recreated; it is
    // shared with the bar buttons.
    val checking = remember { mutableStateOf(false) }
    // Episodes are sorted by pubDate, ascending only for the order "oldest"; "newest" or any other
    // value sorts newest first.
    val all = data.episodes.values.filter { it.podcastId == podcastId }
        .let { list -> if (podcast.rules.order == "oldest") list.sortedBy { it.pubDate } else list.sortedByDescending { it.pubDate } }
    // all is kept beside shown only so the number hidden as explicit can be counted below.
    val shown = all.filterNot(lib::hidesExplicit)
    Column(Modifier.fillMaxSize().background(Color.White)) {
        // The bar's buttons get the screen's coroutine scope and the checking flag, so work they
        // start is tied to this screen.
        Bar(podcast.title, nav) { ShowScreenButtons(scope, lib, podcastId, nav, checking) }
        PagedLazyColumn(Modifier.weight(1f)) {
            item { ShowHeaderContent(podcast) }
            // The hidden count is the difference of the two lists: 12 episodes with 9 shown gives
            // 3.
            item { ExplicitHiddenItem(all.size - shown.size, nav) }
            item { SectionTitle(Words.of(R.string.home_latest_episodes)) }
            // Keying rows by episode id keeps each row's state attached to its episode when the
            // order or the hidden set changes.
            items(shown, key = { it.id }) { ShowEpisodeRow(it, nav) }
        }
    }
}

/** The settings of show [podcastId]: links to each part, the playlist its new episodes go to, and its order. */
@Composable
fun ShowSettingsScreen(nav: Nav, podcastId: String) {
    val lib = GalratorApp.lib
    val data = libraryState().value
    val settings = settingsState()
    val podcast = data.podcasts.firstOrNull { it.id == podcastId } ?: return GonePage(nav, podcastId)
    val rules = podcast.rules
    // route is the id of the playlist this show's new episodes go to, or null when it has none.
    val route = lib.playlistRoutes.value[podcastId]
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(Words.of(R.string.home_show_settings), nav)
        PagedColumn(Modifier.weight(1f)) {
            // The same two lambda classes are used with different indices to build the link and
            // detail blocks, in the order links 0, details 0, links 2, links 1, details 1.
            item { ShowSettingsLinksLambda(rules, nav, podcastId, 0)() }
            item { ShowSettingsDetailsLambda(rules, nav, podcastId, settings, 0)() }
            item { ShowSettingsLinksLambda(rules, nav, podcastId, 2)() }
            item { ShowSettingsLinksLambda(rules, nav, podcastId, 1)() }
            item { ShowSettingsDetailsLambda(rules, nav, podcastId, settings, 1)() }
            // A null is put before the playlists as the "none" choice; with no route, null == null
            // marks it selected.
            choices(Words.of(R.string.home_also_playlist), listOf(null) + data.playlists) { playlist ->
                ChoiceRow(playlist?.name ?: Words.of(R.string.home_playlist_none), route == playlist?.id,
                    onClick = ShowSettingsPlaylistAction(lib, podcastId, playlist, 0))
            }
            // A choice is ticked only when rules.order equals its key exactly.
            choices(Words.of(R.string.settings_order), listOf("newest" to R.string.settings_order_newest, "oldest" to R.string.settings_order_oldest)) { (key, label) ->
                ChoiceRow(Words.of(label), rules.order == key) { saveOrder(lib, podcastId, key) }
            }
        }
    }
}

/** One part of show [podcastId]'s settings: "editing", "feed", "cuts" or "listening". */
@Composable
fun ShowSettingsPartScreen(nav: Nav, podcastId: String, part: String) {
    val lib = GalratorApp.lib
    val data = libraryState().value
    val settings = settingsState()
    val podcast = data.podcasts.firstOrNull { it.id == podcastId } ?: return GonePage(nav, podcastId)
    val rules = podcast.rules
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(podcast.title, nav)
        PagedColumn(Modifier.weight(1f)) {
            // Any part other than "editing", "feed" or "cuts", "listening" included, falls to the
            // else branch.
            when (part) {
                "editing" -> {
                    // Each Triple is the stored mode key, its label and a line of detail.
                    val modes = listOf(
                        Triple("edit", Words.of(R.string.home_mode_ai), Words.of(R.string.home_mode_ai_detail)),
                        Triple("chapters", Words.of(R.string.home_mode_chapters), Words.of(R.string.home_mode_chapters_detail)),
                        Triple("transcript", Words.of(R.string.home_mode_transcript), Words.of(R.string.home_mode_transcript_detail)),
                        Triple("asIs", Words.of(R.string.home_mode_as_is), Words.of(R.string.home_mode_as_is_detail)),
                    )
                    choices(Words.of(R.string.home_editing_this_show), modes) { ShowSettingsRowContent(rules, lib, podcastId, 0)(it) }
                    // The chapters choice appears only when AI is enabled in the rules.
                    if (rules.aiEnabled) choices(Words.of(R.string.home_chapters_title), listOf(
                        "whenMissing" to Words.of(R.string.home_chapters_when_missing),
                        "always" to Words.of(R.string.home_chapters_always),
                        "never" to Words.of(R.string.home_chapters_never),
                    )) { ShowSettingsRowContent(rules, lib, podcastId, 1)(it) }
                }
                "feed" -> {
                    // policyLabel ignores the mode it is given, so every mode shows the same
                    // labels; these choices have an empty detail line.
                    val policies = listOf("autoEdit", "ask", "ignore").map { Triple(it, policyLabel(it, rules.mode), "") }
                    choices(Words.of(R.string.home_show_new_episodes), policies) { ShowSettingsRowContent(rules, lib, podcastId, 2)(it) }
                    // A null limit leaves the show on the app-wide feed limit, as ShowInfo falls
                    // back to it, and -1 reads there as no limit.
                    items(listOf(null, 1, 3, 5, 10, -1)) { FeedLimitChoiceContent(rules, lib, podcastId, settings)(it) }
                }
                "cuts" -> {
                    // The switch goes through saveRules rather than lib.updateRules directly, so
                    // the player refreshes its skips for the current episode.
                    item { SwitchRow(Words.of(R.string.home_cuts), Words.of(R.string.home_cuts_note), rules.enabled) { on -> saveRules(podcastId) { it.copy(enabled = on) } } }
                    // One item per entry of Kinds.all, each built from the same rules.
                    for (kind in Kinds.all) item { ShowSettingsKindContent(kind, rules, lib, podcastId)() }
                    // The cuts page ends with the same links block that the settings page places
                    // fourth.
                    item { ShowSettingsLinksLambda(rules, nav, podcastId, 1)() }
                }
                else -> {
                    // null is offered first among the speeds and is stored like any other choice.
                    choices(Words.of(R.string.home_speed), listOf<Float?>(null, 1.0f, 1.2f, 1.5f, 1.8f, 2.0f)) { SpeedChoiceContent(rules, lib, podcastId, settings)(it) }
                    choices(Words.of(R.string.home_always_skip), listOf(true, false)) { ShowSettingsRowContent(rules, lib, podcastId, 3)(it) }
                    item {
                        // A null per-show value shows the app-wide setting; flipping the switch
                        // stores an explicit true or false for the show, so later changes to the
                        // app-wide setting no longer reach it.
                        SwitchRow(Words.of(R.string.settings_clean_listening), Words.of(R.string.settings_clean_detail),
                            rules.cleanListening ?: settings.value.cleanListening) { on -> saveRules(podcastId) { it.copy(cleanListening = on) } }
                    }
                    item { ShowSettingsPartScreenLambda(rules, lib, podcastId, 0)() }
                    // The second block is shown only while rules.scripture is on.
                    if (rules.scripture) item { ShowSettingsPartScreenLambda(rules, lib, podcastId, 1)() }
                }
            }
        }
    }
}

/** Changes show [id]'s rules, and has the player take the change. */
private fun saveRules(id: String, change: (ShowRules) -> ShowRules) {
    // The rules are changed before any refresh is launched, so the refresh is started after the
    // new values are saved.
    GalratorApp.lib.updateRules(id, change)
    // Without a current episode nothing is refreshed; the refresh runs on Actions.actionScope, not
    // a screen scope, so leaving the screen does not cancel it.
    GalratorApp.player.ui.value.episodeId?.let { Actions.actionScope.launch { GalratorApp.player.refreshSkips(it) } }
}

/** The preview of [result], a show not followed yet: its card, what it is about, latest episodes and a problem link. */
@Composable
fun ShowPreviewScreen(nav: Nav, result: SearchResult) {
    val scope = rememberCoroutineScope()
    // The feed read is remembered per feedUrl, so recomposition does not start a second read; it
    // runs on Actions.actionScope rather than this screen's scope.
    val read = remember(result.feedUrl) { Actions.actionScope.async { readFeedCoroutine(result.feedUrl) } }
    // null while the read is pending; afterwards a Result, from which details is null on failure.
    val loaded = produceState<Result<ShowDetails>?>(null, read) { produceShowDetails(read) }
    val adding = remember { mutableStateOf(false) }
    val data = libraryState()
    val settings = settingsState()
    val details = loaded.value?.getOrNull()
    // An unknown explicit flag (null) counts as not explicit, so such episodes stay visible when
    // explicit episodes are hidden.
    val latest = details?.latest.orEmpty().map { (item, explicit) -> item to (explicit == true) }
    // Explicit episodes are left out while the settings hide them.
    val shown = if (settings.value.hideExplicit) latest.filterNot { it.second } else latest
    // Rows use the app-wide new-show mode, since the show has no rules of its own yet.
    val row = ShowPreviewRowContent(nav, result, read, data, settings.value.newShowMode)
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(result.title, nav)
        PagedLazyColumn(Modifier.weight(1f)) {
            item { ShowPreviewCard(scope, result, read, nav, details, loaded, adding) }
            // Each paragraph's pieces are joined back into plain text for one Note; with no
            // details the item is empty.
            item { details?.about?.forEach { paragraph -> Note(paragraph.joinToString("") { it.text }) } }
            items(shown) { row(it) }
            // Only episodes filtered out by the hide setting are counted: 10 latest with 2
            // explicit gives 2 when hiding, 0 otherwise.
            item { explicitHiddenContent(latest.size - shown.size, nav)() }
            item { reportProblemContent(Problems.noted, nav)() }
        }
    }
}

/** The add page: search podcasts by words, open or follow a result, or import an OPML file. */
@Composable
fun AddScreen(nav: Nav) {
    val scope = rememberCoroutineScope()
    // Only the query survives recreation; results, messages and the busy flag start over.
    val query = rememberSaveable { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val results = remember { mutableStateOf<List<SearchResult>>(emptyList()) }
    val list = rememberLazyListState()
    val keyboard = LocalSoftwareKeyboardController.current
    val focus = LocalFocusManager.current
    val field = remember { FocusRequester() }
    val context = LocalContext.current
    // A cancelled picker returns a null uri and nothing is imported; an import runs in the
    // screen's scope.
    val opml = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importOpmlFile(context, uri) }
    }
    val data = libraryState()
    // Keyed on Unit, the focus check runs once when the screen enters composition.
    LaunchedEffect(Unit) { AddScreenFocusCheck(results, field).run() }
    // Without a keyboard controller the scroll check is never started.
    if (keyboard != null) LaunchedEffect(list) { AddScreenScrollCheck(list, keyboard, focus).run() }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(Words.of(R.string.home_add_podcast), nav)
        // The key handler and the IME search action get the same state, so both start the same
        // kind of search.
        OutlinedTextField(
            query.value, { query.value = it },
            Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 8.dp).focusRequester(field)
                .onKeyEvent(AddScreenKeyHandler(scope, query, keyboard, focus, message, busy, results, list)),
            placeholder = { Text(Words.of(R.string.settings_add_hint)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { search(scope, query, keyboard, focus, message, busy, results, list) }),
        )
        val status = AddScreenItemContent(busy, message, results, keyboard, focus, opml)
        // The rows and their count come from the same list, read once here.
        val found = results.value
        val row = SearchResultItemLambda(found, keyboard, focus, nav, data, scope, message)
        PagedLazyColumn(Modifier.weight(1f), list = list) {
            item { status(this) }
            items(found.size) { row(this, it) }
        }
    }
}

/** The AI editor's instructions for show [showId], or the global ones for null; saved 1.5 s after each edit. */
@Composable
fun InstructionsScreen(nav: Nav, showId: String?) {
    // The saved text is read only when the state is first created; later outside changes to the
    // instructions are not picked up while the screen lives.
    val text = rememberSaveable { mutableStateOf(Instructions.read(showId)) }
    val saved = remember { mutableStateOf(true) }
    // A count of edits, not the text, keys the save effect; it stays at 0 on opening, so nothing
    // is saved until the first edit.
    val edits = remember { mutableStateOf(0) }
    // Each edit changes the key, cancelling the pending save and starting a new one, so typing
    // three letters within 1.5 s saves once, after the last.
    LaunchedEffect(edits.value) { if (edits.value > 0) saveInstructionsAfterDelay(showId, text, saved) }
    val title = showId?.let { GalratorApp.lib.podcast(it)?.title } ?: Words.of(R.string.home_show_instructions)
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(title, nav)
        OutlinedTextField(
            text.value, { text.value = it; saved.value = false; edits.value++ },
            Modifier.fillMaxWidth().weight(1f).padding(horizontal = Space.Margin, vertical = 8.dp),
        )
        Row(Modifier.fillMaxWidth().padding(Space.Margin), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Clearing counts as an edit, so the empty text is saved after the same delay.
            OutlinedButton({ text.value = ""; saved.value = false; edits.value++ }, content = ComposableSingletonsInstructionsScreen.lambda_2)
            // The save button hands the current text, the show id and nav to
            // InstructionsSaveAction.
            OutlinedButton(InstructionsSaveAction(text, showId, nav), content = ComposableSingletonsInstructionsScreen.lambda_1)
        }
    }
}
