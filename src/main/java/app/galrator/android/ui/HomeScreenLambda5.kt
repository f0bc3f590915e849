/*
 * Draws one piece of UI chosen by an integer id: id 0 emits the Home top bar buttons, and every
 * other id emits a single settings row through SettingsLink, which gets a title, a summary string
 * and a navigation callback. The summary is read from the shared `checking` state. Most ids cast
 * that state to Settings.Values and id 13 casts it to Boolean, so the caller must pair each id
 * with a state of the matching type or the cast throws at composition. Titles come either from
 * Words.of or from an inline lookup that prefers loaded resources and falls back to the built-in
 * English table. Each callback is remembered with nav as its key, so a new Nav instance gets a
 * fresh lambda and recompositions otherwise reuse the same one.
 */
package app.galrator.android.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember

import app.galrator.android.Actions
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Screen
import app.galrator.android.Words
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R

import app.galrator.android.lib
import kotlin.math.abs

/** The Home top bar actions (0) and the rows of the settings screens (all other ids). */
class HomeScreenLambda5(
    private val nav: Nav,
    private val checking: MutableState<*>,
    private val classId: Int,
) {
    /**
     * Each call emits exactly one branch of the when below. Reading `checking.value` inside
     * composition makes the row recompose whenever that state changes.
     */
    @Composable
    operator fun invoke() {
        // classId is fixed at construction, so an instance always renders the same branch. Any id
        // not listed (above 15 or negative) lands in the else branch and draws the Groq key row.
        when (classId) {
            0 -> {
                // Search.
                PressIcon(
                    Words.of(R.string.home_search_hint),
                    remember(nav) { { nav.openSearch() } },
                ) { IconSearch() }
                // Refresh; the icon follows the checking state.
                IconButton(onClick = remember { { Actions.refresh() } }) {
                    // The button content is delegated to HomeScreenLambda4_2, which receives the
                    // same checking state and id 1.
                    HomeScreenContent2(checking as MutableState<Any>, 1)()
                }
                IconButton(onClick = remember(nav) { { nav.openSettings() } }) { IconSettings() }
                // Add a podcast.
                AddSquare(
                    Words.of(R.string.home_add_podcast),
                    remember(nav) { { nav.open(Screen.Add) } },
                )
            }
            1 -> {
                // Without loaded resources the built-in English text is used.
                val resources = Words.resources
                // Without resources, the resource id is first mapped to a name through
                // Words.English.names and then to text through Words.English.strings. A missing
                // entry yields null, which becomes "" before formatting with an empty argument
                // array.
                val transcriptionTag = if (resources == null) {
                    val text = Words.English.strings[Words.English.names[R.string.settings_transcription]]
                    Words.English.format(arrayOf(), text ?: "")
                } else {
                    resources.getString(R.string.settings_transcription)
                }
                // transcriptionValue receives the whole settings object rather than a single
                // field, so its summary may depend on several settings at once.
                val builtins = transcriptionValue(checking.value as Settings.Values)
                SettingsLink(
                    transcriptionTag,
                    builtins,
                    remember(nav) { { nav.open(Screen.SettingsTranscription) } },
                )
            }
            2 -> {
                val resources = Words.resources
                val newShowsTag = if (resources == null) {
                    val text = Words.English.strings[Words.English.names[R.string.settings_new_shows]]
                    Words.English.format(arrayOf(), text ?: "")
                } else {
                    resources.getString(R.string.settings_new_shows)
                }
                // Only newShowMode feeds the summary, so changes to other settings leave this text
                // unchanged.
                val builtins = newShowLabel((checking.value as Settings.Values).newShowMode)
                SettingsLink(
                    newShowsTag,
                    builtins,
                    remember(nav) { { nav.openNewShows() } },
                )
            }
            3 -> {
                // Trimming makes whitespace-only instructions count as none. For example, "  hi  "
                // gives length 2, which selects the plural form for 2 with "2" formatted by
                // Words.number.
                val length = (checking.value as Settings.Values).globalInstructions.trim().length
                val your_instructions = Words.of(R.string.settings_your_instructions)
                val none_yet =
                    if (length == 0) Words.of(R.string.settings_none_yet)
                    else Words.many(R.plurals.settings_characters, length, Words.number(length))
                SettingsLink(
                    your_instructions,
                    none_yet,
                    remember(nav) { { nav.openTuning() } },
                )
            }
            4 -> {
                val resources = Words.resources
                val transcriptionTag = if (resources == null) {
                    val text = Words.English.strings[Words.English.names[R.string.settings_transcription]]
                    Words.English.format(arrayOf(), text ?: "")
                } else {
                    resources.getString(R.string.settings_transcription)
                }
                // Shows the same title, summary and SETUP destination as id 1.
                val builtins = transcriptionValue(checking.value as Settings.Values)
                SettingsLink(
                    transcriptionTag,
                    builtins,
                    remember(nav) { { nav.open(Screen.SettingsTranscription) } },
                )
            }
            5 -> {
                val your_gemini_key = Words.of(R.string.settings_gemini_key)
                // Only the end of a saved key is shown.
                val no_key_yet =
                    if ((checking.value as Settings.Values).geminiKey.isBlank()) Words.of(R.string.settings_no_key_yet)
                    else Words.of(R.string.settings_key_ends, (checking.value as Settings.Values).geminiKey.takeLast(4))
                SettingsLink(
                    your_gemini_key,
                    no_key_yet,
                    remember(nav) { { nav.open(Screen.GeminiKey) } },
                )
            }
            6 -> {
                val resources = Words.resources
                val orderTag = if (resources == null) {
                    val text = Words.English.strings[Words.English.names[R.string.settings_order]]
                    Words.English.format(arrayOf(), text ?: "")
                } else {
                    resources.getString(R.string.settings_order)
                }
                // feedOrders entries are pairs whose first element is compared with the stored
                // feedSort and whose second element is the label shown. If no pair matches, found
                // is null and the row falls back to the newest-first label below.
                val found = feedOrders.firstOrNull { it.first == (checking.value as Settings.Values).feedSort }
                val builtins1 = found?.second ?: run {
                    val newestResources = Words.resources
                    if (newestResources == null) {
                        val text = Words.English.strings[Words.English.names[R.string.settings_order_newest]]
                        Words.English.format(arrayOf(), text ?: "")
                    } else {
                        newestResources.getString(R.string.settings_order_newest)
                    }
                }
                SettingsLink(
                    orderTag,
                    builtins1,
                    remember(nav) { { nav.open(Screen.SettingsPick("order")) } },
                )
            }
            7 -> {
                val per_show = Words.of(R.string.settings_per_show)
                // A negative feedLimit means no limit and shows the "all" label. Zero or a
                // positive value is shown through plain toString, without Words.number formatting.
                val feedLimit =
                    if ((checking.value as Settings.Values).feedLimit < 0) Words.of(R.string.settings_per_show_all)
                    else (checking.value as Settings.Values).feedLimit.toString()
                SettingsLink(
                    per_show,
                    feedLimit,
                    remember(nav) { { nav.open(Screen.SettingsPick("perShow")) } },
                )
            }
            8 -> {
                GalratorApp.app
                // collectAsState subscribes this row to the library state, so following or
                // unfollowing a podcast recomposes it. Only followed podcasts are compared below.
                val followed = lib.state.collectAsState().value.podcasts.filter { it.followed }
                val resources = Words.resources
                val home_show_new_episodes = if (resources == null) {
                    val text = Words.English.strings[Words.English.names[R.string.home_show_new_episodes]]
                    Words.English.format(arrayOf(), text ?: "")
                } else {
                    resources.getString(R.string.home_show_new_episodes)
                }
                val values = checking.value as Settings.Values
                // "Mixed" once a followed podcast has its own policy.
                val builtins =
                    if (followed.any { it.rules.newEpisodes != values.newEpisodes }) {
                        val mixedResources = Words.resources
                        if (mixedResources == null) {
                            val text = Words.English.strings[Words.English.names[R.string.settings_new_episodes_mixed]]
                            Words.English.format(arrayOf(), text ?: "")
                        } else {
                            mixedResources.getString(R.string.settings_new_episodes_mixed)
                        }
                    } else {
                        policyLabel((checking.value as Settings.Values).newEpisodes)
                    }
                SettingsLink(
                    home_show_new_episodes,
                    builtins,
                    remember(nav) { { nav.openNewEpisodes() } },
                )
            }
            9 -> {
                val resources = Words.resources
                val checkNewTag = if (resources == null) {
                    val text = Words.English.strings[Words.English.names[R.string.settings_check_new]]
                    Words.English.format(arrayOf(), text ?: "")
                } else {
                    resources.getString(R.string.settings_check_new)
                }
                // refreshHours serves twice: as the plural quantity and, formatted by
                // Words.number, as the format argument. A value of 1 picks the singular form and 6
                // picks the plural one.
                val refreshHours = (checking.value as Settings.Values).refreshHours
                val builtins = Words.many(
                    R.plurals.settings_every_hours,
                    refreshHours,
                    Words.number(refreshHours),
                )
                SettingsLink(
                    checkNewTag,
                    builtins,
                    remember(nav) { { nav.open(Screen.SettingsPick("refresh")) } },
                )
            }
            10 -> {
                val speed = Words.of(R.string.settings_speed)
                val builtins =
                    if (abs((checking.value as Settings.Values).speed - 1.0f) < 0.01f) Words.of(R.string.settings_speed_normal)
                    else speedText((checking.value as Settings.Values).speed)
                SettingsLink(
                    speed,
                    builtins,
                    remember(nav) { { nav.open(Screen.SettingsPick("speed")) } },
                )
            }
            11 -> {
                val resources = Words.resources
                val skipBackTag = if (resources == null) {
                    val text = Words.English.strings[Words.English.names[R.string.settings_skip_back]]
                    Words.English.format(arrayOf(), text ?: "")
                } else {
                    resources.getString(R.string.settings_skip_back)
                }
                // skipBack is rendered by secondsText, and the skip ahead row below uses the same
                // helper with skipForward.
                val builtins = secondsText((checking.value as Settings.Values).skipBack)
                SettingsLink(
                    skipBackTag,
                    builtins,
                    remember(nav) { { nav.open(Screen.SettingsPick("skipBack")) } },
                )
            }
            12 -> {
                val resources = Words.resources
                val skipAheadTag = if (resources == null) {
                    val text = Words.English.strings[Words.English.names[R.string.settings_skip_ahead]]
                    Words.English.format(arrayOf(), text ?: "")
                } else {
                    resources.getString(R.string.settings_skip_ahead)
                }
                val builtins = secondsText((checking.value as Settings.Values).skipForward)
                SettingsLink(
                    skipAheadTag,
                    builtins,
                    remember(nav) { { nav.open(Screen.SettingsPick("skipAhead")) } },
                )
            }
            13 -> {
                val background_play = Words.of(R.string.settings_background_play)
                val string = Words.of(
                    if (checking.value as Boolean) R.string.settings_background_blocked else R.string.common_on
                )
                SettingsLink(
                    background_play,
                    string,
                    remember(nav) { { nav.open(Screen.SettingsBackground) } },
                )
            }
            14 -> {
                val tab_my_feed = Words.of(R.string.settings_tab_my_feed)
                val values = checking.value as Settings.Values
                // Unlike id 6, this row maps the sort key with a fixed when. Any value other than
                // "show", "shortest" or "oldest", including an empty string, reads as newest.
                val order = when (values.feedSort) {
                    "show" -> R.string.settings_order_show
                    "shortest" -> R.string.settings_order_shortest
                    "oldest" -> R.string.settings_order_oldest
                    else -> R.string.settings_order_newest
                }
                val newest = Words.of(order)
                val feedLimit =
                    if (values.feedLimit < 0) Words.of(R.string.settings_feed_all_episodes)
                    else Words.of(R.string.settings_feed_per_show, values.feedLimit)
                // The summary joins the order label and the limit label with a middle dot
                // separator.
                val builtins = "$newest \u00b7 $feedLimit"
                SettingsLink(
                    tab_my_feed,
                    builtins,
                    remember(nav) { { nav.open(Screen.SettingsFeed) } },
                )
            }
            15 -> {
                val clean_listening = Words.of(R.string.settings_clean_listening)
                // cleanListening is tested first, so when both flags are set the row reads "on".
                // hideExplicit alone shows the explicit-hidden state, and neither flag shows
                // "off".
                val state = when {
                    (checking.value as Settings.Values).cleanListening -> R.string.common_on
                    (checking.value as Settings.Values).hideExplicit -> R.string.settings_clean_explicit_hidden
                    else -> R.string.common_off
                }
                val builtins = Words.of(state)
                SettingsLink(
                    clean_listening,
                    builtins,
                    remember(nav) { { nav.open(Screen.SettingsClean) } },
                )
            }
            else -> {
                // The else branch applies the same blank check and last-four masking as the key
                // row for id 5, using groqKey.
                val your_groq_key = Words.of(R.string.settings_groq_key)
                val no_key_yet =
                    if ((checking.value as Settings.Values).groqKey.isBlank()) Words.of(R.string.settings_no_key_yet)
                    else Words.of(R.string.settings_key_ends, (checking.value as Settings.Values).groqKey.takeLast(4))
                SettingsLink(
                    your_groq_key,
                    no_key_yet,
                    remember(nav) { { nav.open(Screen.GroqKey) } },
                )
            }
        }
    }
}
