/*
 * Compose pieces for episode rows: one chooses and shows the play button's string, and the other
 * wraps SectionBreak as a lazy list item.
 */
package app.galrator.android.ui

import com.calralin.mmd.components.text.TextMMD
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.kompakt.podcasts.R

// Label of an episode's play button: pause while it plays, resume if started, else play.
@Composable
fun RowScope.PlayButtonLabel(e: Episode, playingThis: Boolean) {
    // Playing is checked first, so an in-progress episode that is playing shows pause.
    val id = if (playingThis) {
        R.string.common_pause
    } else if (e.isInProgress) {
        R.string.common_resume
    } else {
        R.string.common_play
    }
    val resources = Words.resources
    // Without resources, fall back to the built-in English strings.
    val text = if (resources == null) {
        // A missing name or string leaves the template null, and it is then formatted as an empty
        // string with no arguments.
        val template = Words.English.strings[Words.English.names[id]]
        Words.English.format(arrayOf<Any>(), template ?: "")
    } else {
        resources.getString(id)
    }
    TextMMD(text)
}

// A section break item in the episode list.
@Composable
fun LazyItemScope.SectionBreakItem(title: String, playingThis: Boolean) {
    SectionBreak(title, playingThis)
}
