/*
 * Naming a speaker of a transcript (Screen.SpeakerName): the field starts with the speaker's
 * current name and takes the focus; Save writes the name into the episode's analysis, where the
 * transcript reads it, and goes back.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.edit.renameNamed
import app.galrator.android.lib
import app.galrator.android.model.Speaker
import app.kompakt.podcasts.R
import com.calralin.mmd.components.buttons.ButtonMMD
import com.calralin.mmd.components.text_field.TextFieldMMD

/** Draws the page that names speaker [speaker] of episode [episodeId]'s transcript. */
@Composable
fun SpeakerNameScreen(nav: Nav, episodeId: String, speaker: Int) {
    val name = rememberSaveable {
        mutableStateOf(lib.analysis(episodeId)?.speakers?.firstOrNull { it.id == speaker }?.name.orEmpty())
    }
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { requestSpeakerNameFocus(focus) }
    val pad = Modifier.fillMaxWidth().padding(horizontal = Space.Margin, vertical = 8.dp)
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(Words.of(R.string.player_speaker_number, Words.number(speaker)), nav)
        TextFieldMMD(
            name.value, { name.value = it }, pad.focusRequester(focus), singleLine = true,
            label = { SpeakerNumberText(speaker) },
            keyboardActions = KeyboardActions(onDone = { PageItemsIndexedCallbacks(speaker, name, nav, episodeId)(this) }),
        )
        ButtonMMD(
            { PageItemsIndexedCallbacks(speaker, name, nav, episodeId)(null) },
            pad,
            enabled = name.value.isNotBlank(),
            content = SpeakerNameScreenSingletons.lambda_1,
        )
    }
}

/**
 * Saves [state]'s text as the name of speaker [speaker] in episode [episodeId]'s analysis (a
 * speaker the list does not hold yet is added) and goes back.
 */
internal fun saveSpeakerName(speaker: Int, state: MutableState<*>, nav: Nav, episodeId: String) {
    val name = state.value as String
    val analysis = lib.analysis(episodeId)
    if (analysis != null && name.isNotBlank()) {
        val known = if (analysis.speakers.any { it.id == speaker }) analysis.speakers else analysis.speakers + Speaker(speaker)
        lib.saveAnalysis(analysis.copy(speakers = renameNamed(speaker, name, known)))
    }
    nav.back()
}
