/*
 * Supplies a produceState producer that turns the current analysis held in a mutable state into
 * reader content.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import app.galrator.android.model.Analysis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds the reader's [Content] off the main thread, or null while there is no analysis or its
 *  transcript is empty. */
private suspend fun ProduceStateScope<Content?>.loadContent(state: MutableState<Analysis?>) {
    // An analysis whose transcript is empty is handled exactly like having no analysis.
    val analysis = state.value?.takeIf { it.transcript.isNotEmpty() }
    // The state is read once per call, so a later analysis is shown only after the producer runs
    // again.
    value = if (analysis == null) null else withContext(Dispatchers.Default) { Content(analysis) }
}
