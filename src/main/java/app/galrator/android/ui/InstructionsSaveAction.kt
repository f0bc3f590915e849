/*
 * Saves the edited instructions for the show, then navigates back; the write always completes
 * before nav.back() runs.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState

import app.galrator.android.Nav

internal class InstructionsSaveAction(
	private val text: MutableState<String>,
	private val showId: String?,
	private val nav: Nav
) : () -> Unit {
	override fun invoke() {
		Instructions.write(showId, text.value)
		nav.back()
	}
}
