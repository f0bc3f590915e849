/*
 * Asks SnipWriter for a suggested line range for a new snip, using show and episode titles, the
 * line texts and the playing index.
 */
package app.galrator.android.ui

import androidx.compose.runtime.MutableState
import app.galrator.android.edit.SnipWriter
import app.galrator.android.model.Episode
import app.galrator.android.model.Line
import app.galrator.android.model.Podcast
import app.galrator.android.model.Snip
import kotlin.ranges.IntRange

internal suspend fun pickSnipRange(
    old: Snip?,
    lines: List<Line>,
    playing: Int,
    podcast: Podcast?,
    episode: Episode,
    touched: MutableState<Boolean>,
    rangeState: MutableState<IntRange>,
    asking: MutableState<Boolean>,
) {
    // An existing snip keeps its stored range and never reaches the asking step.
    if (old != null) return
    val texts = ArrayList<String>(lines.size)
    for (line in lines) {
        texts.add(line.text)
    }
    val showName = podcast?.title ?: ""
    val episodeName = episode.title
    val picked: IntRange? = SnipWriter.pick(showName, episodeName, texts, playing)
    // A null pick, or any earlier tap, leaves the range as it is, but asking is still cleared.
    if (picked != null && !touched.value) rangeState.value = picked
    asking.value = false
}
