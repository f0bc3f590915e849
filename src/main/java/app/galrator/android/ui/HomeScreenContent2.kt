/*
 * Renders one entry of a settings-style list, picking the entry by the integer classId and reading
 * its data from one shared MutableState. For classIds 0 to 2, 4 and every id above 25, the state
 * must hold a Boolean. For 3 and 5 to 25 it must hold a Settings Values, and any mismatch fails at
 * the cast. Most entries build a SwitchRow or ChoiceRow from localized text plus one Values field,
 * add a RowDivider after switches, and hand user changes to a remembered action object built with
 * a number. Only the fallback entry writes to the state itself, by flipping its Boolean.
 */
package app.galrator.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.galrator.android.Words
import app.galrator.android.model.Settings.Values
import app.kompakt.podcasts.R


// Reads a string from the app resources, or from the built-in English table while resources are not loaded.
private fun stringOf(id: Int): String {
    // Words.resources picks the text source: when it is null, the text comes from the English
    // names and strings tables instead of Android resources.
    val resources = Words.resources
    return if (resources == null) {
        // A null result from the table lookup is replaced by an empty template before formatting,
        // and formatting is always called with no arguments.
        val template = Words.English.strings[Words.English.names[id]]
        Words.English.format(arrayOf<Any>(), template ?: "")
    } else {
        // Once resources exist they are always used, even for ids the English table also holds.
        resources.getString(id)
    }
}

/**
 * Carries the state and row selector for one list entry. checking is held by reference, so a write
 * from the fallback branch changes the same state the creator of this object holds.
 */
class HomeScreenContent2(
    val checking: MutableState<Any>,
    val classId: Int
) {
    /**
     * Runs as a composable with no parameters. It reads checking.value during composition, so any
     * change to that state runs it again and the same classId branch renders the new value.
     */
    @Composable
    operator fun invoke() {
        // classId never changes for an instance, so each instance always renders one branch, and
        // every id outside 0 to 25 falls to the else branch.
        when (classId) {
            0, 1, 2 -> {
                // Ids 0, 1 and 2 draw the same icon, driven only by the Boolean in checking.
                RefreshIcon(checking.value as Boolean)
            }
            3 -> {
                val s = checking
                val wordsMuted = (s.value as Values).wordsMuted
                val title = Words.of(R.string.settings_time_saved)
                // The minute count comes from timeSaved divided by 60. For example, 7500 gives 125
                // minutes, which the branch below splits into 2 hours and 5 minutes, while 2700
                // gives 45 minutes and takes the minutes-only form.
                val minutes = Math.round((s.value as Values).timeSaved / 60).toInt()
                val time = if (minutes >= 60) {
                    val rest = minutes % 60
                    // The plural form is chosen by the leftover minutes, not the hours, so 125
                    // minutes picks the form for 5 while both numbers are inserted.
                    Words.many(R.plurals.work_hours_minutes, rest, Words.number(minutes / 60), Words.number(rest))
                } else {
                    Words.many(R.plurals.work_minutes, minutes, Words.number(minutes))
                }
                // The muted-word count is appended after a middle dot only when it is above zero.
                // With 0 the row shows the time alone.
                ValueRow(
                    title,
                    time + if (wordsMuted > 0) " · " + Words.many(
                        R.plurals.settings_swears_muted,
                        wordsMuted,
                        Words.number(wordsMuted)
                    ) else ""
                )
            }
            4 -> {
                // The value text is the blocked label when checking holds true, and the common
                // "on" text when it holds false.
                ValueRow(
                    Words.of(R.string.settings_background_status),
                    if (checking.value as Boolean) Words.of(R.string.settings_background_blocked) else Words.of(
                        R.string.common_on
                    )
                )
            }
            5 -> {
                // remember keeps one action object across recompositions, so the switch callback
                // forwards every change to the same instance. The number passed at creation is all
                // that tells it apart from the other rows' actions.
                val onToggle = remember { ScreensLambda(20) as (Boolean) -> Unit }
                SwitchRow(
                    Words.of(R.string.settings_hide_explicit),
                    Words.of(R.string.settings_hide_explicit_detail),
                    (checking.value as Values).hideExplicit
                ) { onToggle(it) }
                // Every switch row is followed by a divider, while the choice rows for ids 11, 12,
                // 23 and 24 are not.
                RowDivider()
            }
            6 -> {
                val onToggle = remember { ScreensLambda(21) as (Boolean) -> Unit }
                SwitchRow(
                    Words.of(R.string.settings_clean_listening),
                    Words.of(R.string.settings_clean_detail),
                    (checking.value as Values).cleanListening
                ) { onToggle(it) }
                RowDivider()
            }
            7 -> {
                // Unlike the plain switch rows, this one passes cleanListening as an extra
                // argument after its own value. It also hands over the remembered action directly
                // rather than through a forwarding lambda.
                SwitchRow(
                    Words.of(R.string.settings_gods_name),
                    Words.of(R.string.settings_gods_name_detail),
                    (checking.value as Values).muteGodsName,
                    (checking.value as Values).cleanListening,
                    remember { ScreensLambda(22) as (Boolean) -> Unit }
                )
                RowDivider()
            }
            8 -> {
                // As in row 7, the extra argument is cleanListening, so rows 7 and 8 both read the
                // setting that row 6 toggles.
                SwitchRow(
                    Words.of(R.string.settings_skip_sexual),
                    Words.of(R.string.settings_skip_sexual_detail),
                    (checking.value as Values).skipSexual,
                    (checking.value as Values).cleanListening,
                    remember { ScreensLambda(23) as (Boolean) -> Unit }
                )
                RowDivider()
            }
            9 -> {
                val onToggle = remember { ScreensLambda(24) as (Boolean) -> Unit }
                SwitchRow(
                    Words.of(R.string.settings_content_summary),
                    Words.of(R.string.settings_content_summary_detail),
                    (checking.value as Values).contentNotice
                ) { onToggle(it) }
                RowDivider()
            }
            10 -> {
                // Here the extra argument is contentNotice, the same field that row 9 toggles.
                SwitchRow(
                    Words.of(R.string.settings_notice_autoplay),
                    Words.of(R.string.settings_notice_autoplay_detail),
                    (checking.value as Values).noticeAutoplay,
                    (checking.value as Values).contentNotice,
                    remember { ScreensLambda(25) as (Boolean) -> Unit }
                )
                RowDivider()
            }
            11 -> {
                // Selection is a plain string comparison against editor. Rows 11 and 12 can never
                // both show as chosen, and neither does when editor holds any other string.
                ChoiceRow(
                    "Gemini",
                    (checking.value as Values).editor == "gemini",
                    stringOf(R.string.settings_editor_gemini_detail),
                    remember { SettingsSearchLambda0(5) as () -> Unit }
                )
            }
            12 -> {
                ChoiceRow(
                    "ChatGPT",
                    (checking.value as Values).editor == "chatgpt",
                    stringOf(R.string.settings_editor_chatgpt_detail),
                    remember { SettingsSearchLambda0(6) as () -> Unit }
                )
            }
            13 -> {
                val onToggle = remember { ScreensLambda(29) as (Boolean) -> Unit }
                SwitchRow(
                    Words.of(R.string.settings_group_feed),
                    Words.of(R.string.settings_group_feed_detail),
                    (checking.value as Values).groupFeed
                ) { onToggle(it) }
                RowDivider()
            }
            14 -> {
                // Rows 14 to 22 and 25 take their actions from this other numbered action type,
                // each row with its own number, still kept by remember.
                val onToggle = remember { SettingToggle(1) }
                SwitchRow(
                    Words.of(R.string.settings_wifi_only),
                    Words.of(R.string.settings_wifi_only_detail),
                    (checking.value as Values).wifiOnly
                ) { onToggle(it) }
                RowDivider()
            }
            15 -> {
                val onToggle = remember { SettingToggle(2) }
                // The switch shows on only when feedLook equals "art". Any other string, including
                // an unknown one, shows as off, and the same holds for showsLook in row 16.
                SwitchRow(
                    Words.of(R.string.settings_art_feed),
                    Words.of(R.string.settings_art_feed_detail),
                    (checking.value as Values).feedLook == "art"
                ) { onToggle(it) }
                RowDivider()
            }
            16 -> {
                val onToggle = remember { SettingToggle(3) }
                SwitchRow(
                    Words.of(R.string.settings_art_shows),
                    Words.of(R.string.settings_art_shows_detail),
                    (checking.value as Values).showsLook == "art"
                ) { onToggle(it) }
                RowDivider()
            }
            17 -> {
                val onToggle = remember { SettingToggle(4) }
                SwitchRow(
                    Words.of(R.string.settings_art_player),
                    Words.of(R.string.settings_art_player_detail),
                    (checking.value as Values).playerArt
                ) { onToggle(it) }
                RowDivider()
            }
            18 -> {
                val onToggle = remember { SettingToggle(5) }
                SwitchRow(
                    Words.of(R.string.settings_notes_links),
                    Words.of(R.string.settings_notes_links_detail),
                    (checking.value as Values).notesLinks
                ) { onToggle(it) }
                RowDivider()
            }
            19 -> {
                val onToggle = remember { SettingToggle(6) }
                SwitchRow(
                    Words.of(R.string.settings_smart_speed),
                    Words.of(R.string.settings_smart_speed_detail),
                    (checking.value as Values).smartSpeed
                ) { onToggle(it) }
                RowDivider()
            }
            20 -> {
                val onToggle = remember { SettingToggle(7) }
                // Passing null as the detail leaves this row with a title only. The title uses
                // stringOf, so it falls back to the English table when resources are absent.
                SwitchRow(
                    stringOf(R.string.settings_play_next),
                    null,
                    (checking.value as Values).continuousPlayback
                ) { onToggle(it) }
                RowDivider()
            }
            21 -> {
                val onToggle = remember { SettingToggle(8) }
                SwitchRow(
                    Words.of(R.string.settings_full_time),
                    Words.of(R.string.settings_full_time_detail),
                    (checking.value as Values).showEpisodeTime
                ) { onToggle(it) }
                RowDivider()
            }
            22 -> {
                val onToggle = remember { SettingToggle(9) }
                SwitchRow(
                    stringOf(R.string.settings_snips_auto_send),
                    null,
                    (checking.value as Values).snipAutoSend
                ) { onToggle(it) }
                RowDivider()
            }
            23 -> {
                // As with the editor rows, exactly one of rows 23 and 24 is selected only when
                // transcriber holds one of their two keys.
                ChoiceRow(
                    "Groq",
                    (checking.value as Values).transcriber == "groq",
                    stringOf(R.string.settings_transcription_groq_detail),
                    remember { SettingsSearchLambda0(7) as () -> Unit }
                )
            }
            24 -> {
                ChoiceRow(
                    Words.of(R.string.settings_transcription_device),
                    (checking.value as Values).transcriber == "device",
                    Words.of(R.string.settings_transcription_device_detail),
                    remember { SettingsSearchLambda0(8) as () -> Unit }
                )
            }
            25 -> {
                val onToggle = remember { SettingToggle(12) }
                SwitchRow(
                    Words.of(R.string.settings_turbo),
                    Words.of(R.string.settings_turbo_detail),
                    (checking.value as Values).turbo
                ) { onToggle(it) }
                RowDivider()
            }
            else -> {
                // The fallback entry is a bold label, not a switch, and its text is chosen by the
                // current Boolean in checking.
                Text(
                    stringOf(
                        if (checking.value as Boolean) R.string.player_read_freely
                        else R.string.player_resume_follow
                    ),
                    Modifier
                        .heightIn(min = 48f.dp)
                        .semantics {
                            // The label is marked as a heading for accessibility services, while
                            // the clickable below also exposes it with the button role.
                            heading()
                        }.clickable(
                            role = Role.Button
                        ) {
                            // Flipping the shared Boolean recomposes this label with the other
                            // string, and it also reaches any other reader of the same state
                            // object.
                            checking.value =
                                !(checking.value as Boolean)
                        }
                        .padding(8f.dp, 14f.dp),
                    fontWeight =
                        FontWeight.Bold,
                    style =
                        MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
