package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/** Drops a pending confirmation after four seconds. */
internal suspend fun showSettingsConfirmReset(confirm: MutableState<Boolean>) { if (confirm.value) { delay(4000); confirm.value = false } }
