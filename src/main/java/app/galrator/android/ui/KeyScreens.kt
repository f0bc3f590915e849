/*
 * The key screens: GroqKey and GeminiKey show how to get a free key, a field to paste it and a
 * Save button, and offer to remove a key already set. Saving seals the key into the settings and
 * picks the service it belongs to (Groq transcription, Gemini editing); a setup QR code does the
 * same for both keys at once (saveSetupKeys).
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.galrator.android.GalratorApp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.model.SetupQr
import app.kompakt.podcasts.R
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.text.TextMMD
import com.calralin.mmd.components.text_field.TextFieldMMD

/** Saves the pasted Groq key (sealed by Settings), picks Groq transcription, and goes back. */
fun groqKeyScreenSave(nav: Nav, keyState: MutableState<String>) {
    GalratorApp.settings.update { copy(transcriber = "groq", groqKey = keyState.value.trim()) }
    nav.back()
}

/** Saves the pasted Gemini key (sealed by Settings), picks Gemini editing, and goes back. */
fun geminiKeyScreenSave(nav: Nav, keyState: MutableState<String>) {
    GalratorApp.settings.update { copy(editor = "gemini", geminiKey = keyState.value.trim()) }
    nav.back()
}

/** Saves the keys a setup QR code held; each key given also picks its service. */
fun saveSetupKeys(keys: SetupQr.Keys) {
    GalratorApp.settings.update {
        var v = this
        if (!keys.groq.isNullOrBlank()) v = v.copy(transcriber = "groq", groqKey = keys.groq.trim())
        if (!keys.gemini.isNullOrBlank()) v = v.copy(editor = "gemini", geminiKey = keys.gemini.trim())
        v
    }
}

/** The Groq key page (Screen.GroqKey). */
@Composable
fun GroqKeyScreen(nav: Nav) {
    val values by GalratorApp.settings.values.collectAsState()
    KeyPage(
        nav, R.string.settings_groq_key, values.groqKey, 60,
        listOf(
            R.string.settings_groq_steps_intro, R.string.settings_groq_step1, R.string.settings_groq_step2,
            R.string.settings_groq_step3, R.string.settings_key_paste_step, R.string.settings_groq_no_card,
            R.string.settings_groq_daily, R.string.settings_groq_waits, R.string.settings_key_steps_online,
            R.string.settings_key_message_yourself,
        ),
        { groqKeyScreenSave(nav, it) },
        { GalratorApp.settings.update { copy(groqKey = "") } },
    )
}

/** The Gemini key page (Screen.GeminiKey). */
@Composable
fun GeminiKeyScreen(nav: Nav) {
    val values by GalratorApp.settings.values.collectAsState()
    KeyPage(
        nav, R.string.settings_gemini_key, values.geminiKey, 40,
        listOf(
            R.string.settings_gemini_steps_intro, R.string.settings_gemini_step1, R.string.settings_gemini_step2,
            R.string.settings_gemini_step3, R.string.settings_key_paste_step, R.string.settings_gemini_steps_free,
            R.string.settings_gemini_no_card, R.string.settings_gemini_daily_limit,
            R.string.settings_gemini_limit_reached, R.string.settings_gemini_privacy,
            R.string.settings_gemini_privacy_only, R.string.settings_key_steps_online,
            R.string.settings_key_message_yourself,
        ),
        { geminiKeyScreenSave(nav, it) },
        { GalratorApp.settings.update { copy(geminiKey = "") } },
    )
}

/**
 * One key page: [titleId] bar, the [steps] notes, the paste field (newlines dropped, at most [cap]
 * characters), Save ([onSave]) and, while [current] is set, its last four characters and Remove.
 */
@Composable
private fun KeyPage(
    nav: Nav,
    titleId: Int,
    current: String,
    cap: Int,
    steps: List<Int>,
    onSave: (MutableState<String>) -> Unit,
    onRemove: () -> Unit,
) {
    val key = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(Words.of(titleId), nav)
        PagedColumn(Modifier.fillMaxSize()) {
            item { SectionTitle(Words.of(R.string.settings_key_getting)) }
            for (step in steps) item { Note(Words.of(step)) }
            item {
                TextFieldMMD(
                    key.value, { key.value = it.replace("\n", "").take(cap) },
                    Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 8.dp),
                    label = { TextMMD(Words.of(R.string.settings_key_paste)) },
                    singleLine = true,
                )
            }
            item {
                ButtonMMD({ onSave(key) }, Modifier.padding(horizontal = Space.Margin), enabled = key.value.isNotBlank()) {
                    TextMMD(Words.of(R.string.common_save), color = Color.White)
                }
            }
            if (current.isNotBlank()) {
                item { ValueRow(Words.of(titleId), Words.of(R.string.settings_key_ends, current.takeLast(4))) }
                item { ActionRow(Words.of(R.string.settings_key_remove), onRemove) }
            }
        }
    }
}
