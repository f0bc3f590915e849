/*
 * The settings screens: the root with its sections, settings search, and one page per section
 * (playback, background play, AI editing, the AI editor, transcription, clean listening, feed,
 * look, tabs, snips, hidden, about), and the pick screen of one value. Each page is a SettingsPage
 * of rows; the rows are the pieces drawn elsewhere (HomeScreenLambda5 links, HomeScreenContent2
 * switches and choices, SettingsScreenContent links, ...). Also the small labels and pick rows
 * the pieces call.
 */
package app.galrator.android.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.galrator.android.Actions
import app.galrator.android.ActionsLambda6
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.edit.ChatGPT
import app.galrator.android.edit.SnipExport
import app.galrator.android.edit.AudioPassSettingsItems
import app.galrator.android.model.Problems
import app.galrator.android.model.Settings
import app.galrator.android.play.BackgroundPlay
import app.kompakt.podcasts.R
import kotlinx.coroutines.flow.StateFlow

/** [flow] mirrored in a Compose state that follows every update (the rows the pieces draw take such state). */
@Composable
internal fun <T> mirrored(flow: StateFlow<T>): MutableState<T> {
    val value by flow.collectAsState()
    val state = remember { mutableStateOf(value) }
    state.value = value
    return state
}

/** The settings as Compose state, following every update. */
@Composable
private fun settingsState(): MutableState<Any> = mirrored(GalratorApp.settings.values)

/** [state] seen as holding Settings.Values (the rows that read fields take it so). */
@Suppress("UNCHECKED_CAST")
private fun values(state: MutableState<Any>) = state as MutableState<Settings.Values>

/** Whether background play is blocked, as Compose state. */
@Composable
private fun blockedState(): MutableState<Any> = mirrored(BackgroundPlay.blocked)

/** The ChatGPT session (or null), as Compose state. */
@Composable
private fun sessionState(): MutableState<ChatGPT.Session?> = mirrored(ChatGPT.session)

/**
 * A settings page: the bar with [title], back and the [actions], then the rows that [content]
 * adds, in a paged column.
 */
@Composable
fun SettingsPage(
    title: String,
    nav: Nav,
    actions: (@Composable () -> Unit)? = null,
    content: (PagedScope) -> Unit,
) {
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(title, nav, actions?.let { a -> { a() } })
        PagedColumn(Modifier.weight(1f)) { content(this) }
    }
}

/** The link to the tip page. */
@Composable
fun Credits(onClick: () -> Unit) {
    SettingsLink(Words.of(R.string.settings_credits), Words.of(R.string.settings_coffee_note), onClick)
}

/** A small square key described by [label]; dimmed and inert unless [enabled]. */
@Composable
fun SquareKey(label: String, enabled: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    Box(
        Modifier.size(40.dp).alpha(if (enabled) 1f else 0.3f)
            .border(1.dp, Color.Black, RoundedCornerShape(6.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** A number of seconds as shown: "15 s". */
fun secondsText(seconds: Int): String = Words.many(R.plurals.home_seconds_short, seconds, Words.number(seconds))

/** The label of a new-episode policy: autoEdit, ask or ignore. */
fun policyLabel(key: String): String = Words.of(
    when (key) {
        "ask" -> R.string.home_new_ask_detail
        "ignore" -> R.string.home_new_ignore_detail
        else -> R.string.home_new_auto_as_is
    }
)

/** The label of what is done with a new show's episodes: edit, chapters, transcript or asIs. */
fun newShowLabel(mode: String): String = Words.of(
    when (mode) {
        "chapters" -> R.string.home_mode_chapters
        "transcript" -> R.string.home_mode_transcript
        "asIs" -> R.string.home_mode_as_is
        else -> R.string.home_mode_ai
    }
)

/** The transcription summary: on the phone, or Groq with the state of its key. */
fun transcriptionValue(values: Settings.Values): String =
    if (values.transcriber == "device") Words.of(R.string.settings_transcription_device)
    else "Groq · " + Words.of(if (values.groqKey.isBlank()) R.string.settings_no_key_yet else R.string.settings_key_ends, values.groqKey.takeLast(4))

/** Whether the chosen AI editor can run: Gemini with a key, or ChatGPT on an allowed plan. */
fun editorReady(values: Settings.Values, planAllowed: Boolean): Boolean =
    if (values.editor == "gemini") values.geminiKey.isNotBlank() else planAllowed

/** The orders of the feed: the feedSort key and its label. */
val feedOrders: List<Pair<String, String>>
    get() = listOf(
        "newest" to Words.of(R.string.settings_order_newest),
        "oldest" to Words.of(R.string.settings_order_oldest),
        "shortest" to Words.of(R.string.settings_order_shortest),
        "show" to Words.of(R.string.settings_order_show),
    )

/** One pick row of the default speed. */
@Composable
fun PickSpeed(speed: Float, onSelect: () -> Unit, state: MutableState<Settings.Values>) {
    SettingsPickSpeedRow(speed, onSelect, state)()
}

/** One pick row of a number setting; [kind] 0 skip back, 1 skip ahead, 2 per show, 3 refresh hours. */
@Composable
fun PickSkip(value: Int, kind: Int, onSelect: () -> Unit, state: MutableState<Settings.Values>) {
    PickScreenChoiceLambda(value, onSelect, state, kind)()
}

/** One pick row of the new-episode policy [key], with the detail [resId]. */
@Composable
fun Choice(key: String, resId: Int, onSelect: () -> Unit, state: MutableState<Settings.Values>) {
    SettingsScreensChoicesLambda(key, resId, onSelect, state)()
}

/** One pick row of the feed [order], labelled [label]. */
@Composable
fun ShowSettingsPart(selected: () -> Unit, values: MutableState<Settings.Values>, order: String, label: String) {
    ChoiceRow(label, values.value.feedSort == order, null, remember(order, selected) { PickScreenActionLambda(selected, order, 0) as () -> Unit })
}

/** One pick row of the new-show [mode]. */
@Composable
fun SnipRow(mode: String, onSelect: () -> Unit, state: MutableState<Settings.Values>) {
    ChoiceRow(newShowLabel(mode), state.value.newShowMode == mode, null, remember(mode, onSelect) { PickScreenActionLambda(onSelect, mode, 2) as () -> Unit })
}

/** The note over the new-episode policies. */
@Composable
fun SaveHead() {
    ScreensLambda2.INSTANCE17()
}

/** A settings link opening [screen] through [nav]. */
@Composable
private fun LinkTo(title: String, nav: Nav, screen: Screen) {
    SettingsLink(title, null, remember(nav, screen) { { nav.open(screen) } })
}

/** The settings root: lifetime savings, the sections, setup, the report row and the app's pages. */
@Composable
fun SettingsScreen(nav: Nav) {
    val state = settingsState()
    val blocked = blockedState()
    val session = sessionState()
    SettingsPage(Words.of(R.string.common_settings), nav, { SettingsScreenContent(0, nav)() }) { scope ->
        scope.item { HomeScreenContent2(state, 3)() }
        scope.item { SettingsScreenLambda(nav, values(state), blocked, 0).Content() }
        scope.item { SettingsScreenLambda(nav, values(state), session, 2).Content() }
        scope.item { SettingsScreenLambda(nav, values(state), session, 1).Content() }
        scope.item { HomeScreenLambda5(nav, state, 1)() }
        scope.item { HomeScreenLambda5(nav, state, 14)() }
        scope.item { SettingsLink(Words.of(R.string.settings_look), null, remember(nav) { OpenScreenAction(3, nav) as () -> Unit }) }
        scope.item { HomeScreenLambda5(nav, state, 15)() }
        scope.item { SettingsScreenContent(5, nav)() }
        scope.item { SettingsLink(Words.of(R.string.settings_hidden), null, remember(nav) { OpenScreenAction(7, nav) as () -> Unit }) }
        scope.item { SettingsScreenContent(3, nav)() }
        scope.item { SettingsScreenContent(4, nav)() }
        scope.item {
            val noted = Problems.noted
            SettingsLink(
                Words.of(R.string.settings_report_problem),
                if (noted == 0) null else Words.many(R.plurals.settings_problems_noted, noted, Words.number(noted)),
                remember(nav) { { nav.reportProblem() } },
            )
        }
        scope.item { SettingsLink(Words.of(R.string.settings_about), null, remember(nav) { OpenScreenAction(8, nav) as () -> Unit }) }
    }
}

/** Finds a setting by words of its title and place; a result opens its page. */
@Composable
fun SettingsSearchScreen(nav: Nav) {
    val query = remember { SettingsSearchLambda0(0)() as MutableState<String> }
    val field = remember { FocusRequester() }
    LaunchedEffect(Unit) { SettingsSearchScreenEffect(query, field)(this) }
    val found = SettingsIndex.find(query.value)
    SettingsPage(Words.of(R.string.settings_search), nav) { scope ->
        scope.item {
            OutlinedTextField(
                query.value,
                { query.value = it },
                Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 8.dp).focusRequester(field),
                placeholder = { Text(Words.of(R.string.settings_search)) },
                singleLine = true,
            )
        }
        if (query.value.isNotBlank() && found.isEmpty()) scope.item { Note(Words.of(R.string.settings_search_none)) }
        scope.items(found) { entry -> SettingsLink(entry.title, entry.where, remember(nav, entry) { { nav.open(entry.screen) } }) }
    }
}

/** Playback: speed, skip lengths, smart speed, play next, episode time, background play. */
@Composable
fun SettingsPlaybackScreen(nav: Nav) {
    val state = settingsState()
    val blocked = blockedState()
    SettingsPage(Words.of(R.string.settings_playback), nav) { scope ->
        scope.item { HomeScreenLambda5(nav, state, 10)() }
        scope.item { HomeScreenLambda5(nav, state, 11)() }
        scope.item { HomeScreenLambda5(nav, state, 12)() }
        scope.item { HomeScreenContent2(state, 19)() }
        scope.item { HomeScreenContent2(state, 20)() }
        scope.item { HomeScreenContent2(state, 21)() }
        scope.item { HomeScreenLambda5(nav, blocked, 13)() }
    }
}

/** Background play: its status, the steps in the battery settings and the way there. */
@Composable
fun SettingsBackgroundScreen(nav: Nav) {
    val blocked = blockedState()
    SettingsPage(Words.of(R.string.settings_background_play), nav) { scope ->
        scope.item { HomeScreenContent2(blocked, 4)() }
        scope.item { ScreensLambda2.INSTANCE24() }
        scope.item { ActionRow(Words.of(R.string.settings_background_open_battery)) { Actions.openBatterySettings() } }
    }
}

/** AI editing: on or paused, the editor, transcription, new shows, instructions, turbo. */
@Composable
fun SettingsAiScreen(nav: Nav) {
    val state = settingsState()
    val session = sessionState()
    SettingsPage(Words.of(R.string.settings_ai_editing), nav) { scope ->
        scope.item {
            val ready = editorReady(values(state).value, ChatGPT.planAllowed(session.value)) && values(state).value.transcriptionReady
            SwitchRow(Words.of(R.string.settings_ai_editing), null, values(state).value.autoSkip, ready) { on ->
                GalratorApp.settings.update { copy(autoSkip = on) }
            }
        }
        scope.item { SettingsScreenLambda(nav, values(state), session, 1).Content() }
        scope.item { HomeScreenLambda5(nav, state, 4)() }
        scope.item { HomeScreenLambda5(nav, state, 2)() }
        scope.item { HomeScreenLambda5(nav, state, 3)() }
        scope.item { HomeScreenContent2(state, 25)() }
    }
}

/** The AI editor: Gemini or ChatGPT, then the Gemini key or the ChatGPT sign-in. */
@Composable
fun SettingsEditorScreen(nav: Nav) {
    val state = settingsState()
    val session = sessionState()
    val models = ChatGPT.models.collectAsState().value
    SettingsPage(Words.of(R.string.settings_ai_editor), nav) { scope ->
        scope.item { HomeScreenContent2(state, 11)() }
        scope.item { HomeScreenContent2(state, 12)() }
        if (values(state).value.editor == "gemini") scope.item { HomeScreenLambda5(nav, state, 5)() }
        else if (session.value == null) scope.item { SettingsScreenContent(4, nav)() }
        else if (!ChatGPT.planAllowed(session.value)) scope.item { ScreensLambda2.INSTANCE9() }
        else {
            // Signed in with the plan: the model to edit with (the first while none is set), and
            // signing out.
            val chosen = values(state).value.chatModel.ifBlank { models.firstOrNull()?.slug ?: "" }
            for (model in models) scope.item { ChoiceRow(model.name, model.slug == chosen) { Actions.setChatModel(model.slug) } }
            scope.item { ActionRow(Words.of(R.string.settings_sign_out)) { ActionsLambda6(9)() } }
        }
    }
}

/** Transcription: Groq or on the phone, and the Groq key. */
@Composable
fun SettingsTranscriptionScreen(nav: Nav) {
    val state = settingsState()
    SettingsPage(Words.of(R.string.settings_transcription), nav) { scope ->
        scope.item { HomeScreenContent2(state, 23)() }
        scope.item { HomeScreenContent2(state, 24)() }
        scope.item { HomeScreenLambda5(nav, state, 16)() }
    }
}

/** Clean listening: explicit shows, swears, God's name, sexual content and the content notice. */
@Composable
fun SettingsCleanScreen(nav: Nav) {
    val state = settingsState()
    SettingsPage(Words.of(R.string.settings_clean_listening), nav) { scope ->
        for (id in 5..10) scope.item { HomeScreenContent2(state, id)() }
    }
}

/**
 * The feed: order, per-show limit, new episodes, checks, Wi-Fi only and grouping; then importing
 * shows from an OPML file and exporting them to one, each through a document picker.
 */
@Composable
fun SettingsFeedScreen(nav: Nav) {
    val state = settingsState()
    val context = LocalContext.current
    val work = rememberCoroutineScope()
    val import = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), SettingsUriCallback(work, context, 0))
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/x-opml"), SettingsUriCallback(work, context, 1))
    SettingsPage(Words.of(R.string.settings_tab_my_feed), nav) { scope ->
        for (id in 6..9) scope.item { HomeScreenLambda5(nav, state, id)() }
        scope.item { HomeScreenContent2(state, 14)() }
        scope.item { HomeScreenContent2(state, 13)() }
        scope.item { ActionRow(Words.of(R.string.settings_add_opml)) { import.launch(arrayOf("*/*")) } }
        scope.item { ActionRow(Words.of(R.string.settings_export_opml), ExportLaunch(export as ManagedActivityResultLauncher<String?, *>, 1)) }
    }
}

/** Look: the tabs link and where cover art and links show. */
@Composable
fun SettingsLookScreen(nav: Nav) {
    val state = settingsState()
    val hidden = Settings.TAB_NAMES.indices.count { !values(state).value.tabOn(it) }
    SettingsPage(Words.of(R.string.settings_look), nav) { scope -> AudioPassSettingsItems(1, nav, hidden, state)(scope) }
}

/** Tabs: each tab on or off, and their order. */
@Composable
fun SettingsTabsScreen(nav: Nav) {
    val state = settingsState()
    val v = values(state).value
    val order = ArrayList(Settings.validTabOrder(v.tabOrder))
    val on = order.count { v.tabOn(it) }
    SettingsPage(Words.of(R.string.settings_tabs), nav) { scope -> AudioPassSettingsItems(0, order, on, state)(scope) }
}

/** Snips: the tools to send snips to, and sending them by itself. */
@Composable
fun SettingsSnipsScreen(nav: Nav) {
    val state = settingsState()
    SettingsPage(Words.of(R.string.settings_tab_snips), nav) { scope ->
        scope.item { ScreensLambda2.INSTANCE11() }
        scope.items(SnipExport.Tool.entries.toList()) { tool ->
            SettingsLink(
                Words.of(tool.labelRes),
                Words.of(if (SnipExport.isConnected(tool)) R.string.common_on else R.string.settings_not_connected),
                remember(nav, tool) { { nav.open(Screen.SnipTool(tool.id)) } },
            )
        }
        scope.item { HomeScreenContent2(state, 22)() }
    }
}

/** Hidden: the tabs switched off, each opening the tabs page; a note when none is. */
@Composable
fun SettingsHiddenScreen(nav: Nav) {
    val state = settingsState()
    val hidden = Settings.TAB_NAMES.indices.filter { !values(state).value.tabOn(it) }
    SettingsPage(Words.of(R.string.settings_hidden), nav) { scope ->
        if (hidden.isEmpty()) scope.item { ScreensLambda2.INSTANCE12() }
        scope.items(hidden) { tab -> LinkTo(Settings.TAB_NAMES[tab], nav, Screen.SettingsTabs) }
    }
}

/** About: the version, the tip page and the legal documents. */
@Composable
fun SettingsAboutScreen(nav: Nav) {
    SettingsPage(Words.of(R.string.settings_about), nav) { scope ->
        scope.item { ScreensLambda2.INSTANCE15() }
        scope.item { SettingsScreenContent(2, nav)() }
        scope.item { SettingsScreenContent(1, nav)() }
    }
}

/** The title and the rows kind of each pick screen, by its key. */
private val PICKS = mapOf(
    "speed" to (R.string.settings_speed to 0),
    "skipBack" to (R.string.settings_skip_back to 1),
    "skipAhead" to (R.string.settings_skip_ahead to 2),
    "order" to (R.string.settings_order to 3),
    "perShow" to (R.string.settings_per_show to 4),
    "newEpisodes" to (R.string.home_show_new_episodes to 5),
    "refresh" to (R.string.settings_check_new to 6),
    "newShows" to (R.string.settings_new_shows to 7),
)

/**
 * Picks the value of the setting [key] from its list; a number setting also takes a typed value
 * (Done on the keyboard saves it). Picking or typing goes back.
 */
@Composable
fun SettingsPickScreen(nav: Nav, key: String) {
    val state = settingsState()
    val (title, kind) = PICKS[key] ?: (R.string.common_settings to 7)
    val back = remember(nav) { { nav.back() } }
    var typed by remember { mutableStateOf("") }
    val save: () -> Unit = {
        if (kind == 0) typed.replace(',', '.').toFloatOrNull()?.takeIf { it > 0f }?.let { SettingsPickSpeedAction(it, back)() }
        else typed.trim().toIntOrNull()?.let { SettingsPickCountAction(it, listOf(1, 2, 4, 6).indexOf(kind), back)() }
    }
    SettingsPage(Words.of(title), nav) { scope ->
        OptionRows(back, values(state), kind)(scope)
        if (kind in listOf(0, 1, 2, 4, 6)) scope.item {
            OutlinedTextField(
                typed,
                { typed = it },
                Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 8.dp),
                label = { Text(Words.of(title)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
                keyboardActions = androidx.compose.foundation.text.KeyboardActions(onDone = { save() }),
            )
        }
    }
}

/**
 * Sets the text setting that [classId] names to [text]: 1 the feed order, 2 the new-episode
 * policy, any other the new-show mode.
 */
class SettingsTextUpdate(private val text: String, private val classId: Int) : (Settings.Values) -> Settings.Values {
    override fun invoke(v: Settings.Values): Settings.Values = when (classId) {
        1 -> v.copy(feedSort = text)
        2 -> v.copy(newEpisodes = text)
        else -> v.copy(newShowMode = text)
    }
}

/**
 * The switches of the settings pages by [classId]: 1 Wi-Fi only, 2 art in the feed, 3 art in the
 * shows, 4 art on the player, 5 links in notes, 6 smart speed, 7 play next, 8 episode time,
 * 9 auto-send snips, any other turbo.
 */
class SettingToggle(private val classId: Int) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) = GalratorApp.settings.update {
        when (classId) {
            1 -> copy(wifiOnly = on)
            2 -> copy(feedLook = if (on) "art" else "list")
            3 -> copy(showsLook = if (on) "art" else "list")
            4 -> copy(playerArt = on)
            5 -> copy(notesLinks = on)
            6 -> copy(smartSpeed = on)
            7 -> copy(continuousPlayback = on)
            8 -> copy(showEpisodeTime = on)
            9 -> copy(snipAutoSend = on)
            else -> copy(turbo = on)
        }
    }
}
