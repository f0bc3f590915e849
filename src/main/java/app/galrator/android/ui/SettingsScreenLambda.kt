/*
 * Builds one settings-screen row, picking its label, summary text and destination by kind. It
 * reads settingsState and blockedState during composition, so the row recomposes when either
 * changes. Every branch ends in SettingsLink with a click lambda kept by remember(nav), so the
 * same lambda is reused until nav changes. Both AI branches share editorReady with
 * ChatGPT.planAllowed on the session. Kind must match the type held in blockedState, because each
 * branch casts it with as, which throws on a mismatch.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.edit.ChatGPT
import app.galrator.android.model.Settings
import app.kompakt.podcasts.R

import kotlin.math.abs

/**
 * Links on the settings screen: [kind] 0 is playback, 1 is the AI editor, anything else is AI editing.
 * [blockedState] holds a Boolean for playback and a [ChatGPT.Session] (or null) for the AI links.
 */
internal class SettingsScreenLambda(
    private val nav: Nav,
    private val settingsState: MutableState<Settings.Values>,
    private val blockedState: MutableState<*>,
    private val kind: Int
) {
    @Composable
    fun Content() {
        when (kind) {
            0 -> {
                // Normal speed is not worth showing
                val speed =
                    if (abs(settingsState.value.speed - 1f) < 0.01f) null
                    else speedText(settingsState.value.speed)
                // When blocked, the summary is only the blocked notice. Otherwise filterNotNull
                // drops a null speed, so at normal speed only the two skip values are joined with
                // a middle dot.
                SettingsLink(
                    Words.of(R.string.settings_playback),
                    if (blockedState.value as Boolean)
                        Words.of(R.string.settings_playback_blocked)
                    else
                        arrayOf(
                            speed,
                            Words.of(
                                R.string.settings_playback_back_value,
                                settingsState.value.skipBack
                            ),
                            Words.of(
                                R.string.settings_playback_ahead_value,
                                settingsState.value.skipForward
                            )
                        ).filterNotNull().joinToString(
                            " · "
                        ),
                    remember(nav) {
                        {
                            nav.playback()
                        }
                    }
                )
            }
            1 -> {
                // Any editor value other than "gemini" is shown as ChatGPT.
                var value = if (settingsState.value.editor == "gemini") "Gemini" else "ChatGPT"
                val label = Words.of(R.string.settings_ai_editor)
                if (!editorReady(
                        settingsState.value,
                        ChatGPT.planAllowed(blockedState.value as ChatGPT.Session?)
                    )
                ) {
                    // Replaces the plain name with a reason when the editor is not ready. Gemini
                    // is shown as having no key yet. For ChatGPT, a present session is shown as
                    // needing a paid plan and a null session as not signed in.
                    value =
                        if (settingsState.value.editor == "gemini")
                            "Gemini · " + Words.of(R.string.settings_no_key_yet)
                        else if (blockedState.value as ChatGPT.Session? != null)
                            "ChatGPT · " + Words.of(R.string.settings_needs_paid_plan)
                        else
                            "ChatGPT · " + Words.of(R.string.settings_not_signed_in)
                }
                SettingsLink(
                    label,
                    value,
                    remember(nav) {
                        {
                            nav.aiEditor()
                        }
                    }
                )
            }
            else -> {
                // Editing counts as set up only when both the editor and transcription are ready,
                // and only then does autoSkip choose between on and paused.
                val ready =
                    editorReady(
                        settingsState.value,
                        ChatGPT.planAllowed(blockedState.value as ChatGPT.Session?)
                    ) && settingsState.value.transcriptionReady
                SettingsLink(
                    Words.of(R.string.settings_ai_editing),
                    Words.of(
                        if (!ready) R.string.settings_ai_not_set_up
                        else if (settingsState.value.autoSkip) R.string.common_on
                        else R.string.settings_ai_paused
                    ),
                    remember(nav) {
                        {
                            nav.aiEditing()
                        }
                    }
                )
            }
        }
    }
}
