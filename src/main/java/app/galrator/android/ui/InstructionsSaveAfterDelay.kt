package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/** Saves the text after a short pause and marks it saved. */
internal suspend fun saveInstructionsAfterDelay(
	showId: String?,
	text: MutableState<String>,
	saved: MutableState<Boolean>
) {
	// If the coroutine is cancelled during this pause, nothing is written and saved stays
	// unchanged.
	delay(1500L)
	Instructions.write(showId, text.value)
	saved.value = true
}
