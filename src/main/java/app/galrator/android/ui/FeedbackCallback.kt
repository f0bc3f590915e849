package app.galrator.android.ui

import app.galrator.android.model.Problems

/** Wraps a banner callback so that a failure is reported instead of thrown. */
internal fun feedbackCallback(action: () -> Unit): () -> Unit = {
	runCatching { action() }.exceptionOrNull()?.let { Problems.note("Banner action", it) }
}
