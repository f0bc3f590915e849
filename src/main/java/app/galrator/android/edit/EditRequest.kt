/*
 * Bundles one edit pass's inputs: episode metadata, transcript lines, free-form instructions and
 * the wantChapters, wantCuts and findScripture flags.
 */
package app.galrator.android.edit

import app.galrator.android.model.Chapter
import app.galrator.android.model.Line

class EditRequest(
    val podcastTitle: String,
    val episodeTitle: String,
    val showNotes: String,
    val duration: Double,
    val transcript: List<Line>,
    val instructions: String,
    val wantChapters: Boolean,
    val wantCuts: Boolean,
    val showChapters: List<Chapter>,
    val findScripture: Boolean,
)
