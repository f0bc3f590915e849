/*
 * Builds a page-turn button's semantics on each call: it picks the previous- or next-page string
 * and resolves it through the app's resources, or through the built-in English table when
 * resources are absent.
 */
package app.galrator.android.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import app.galrator.android.Words
import app.kompakt.podcasts.R

/**
 * A page-turn button's accessibility label and disabled state. [enabled] is a lambda so it is
 * re-read each time; anything but `true` marks the button disabled.
 */
internal class PageDescriptionSemantics(
    private val previous: Boolean,
    private val enabled: () -> Boolean?,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(config: SemanticsPropertyReceiver) {
        val res = Words.resources
        val id = if (previous) R.string.common_previous_page else R.string.common_next_page
        // Words.resources is read on every invocation, so a later call picks up resources that
        // were missing earlier. If the English fallback finds no entry for the name, an empty
        // string is formatted instead.
        config.contentDescription = if (res != null) {
            res.getString(id)
        } else {
            // No resources yet: fall back to the built-in English strings.
            Words.English.format(arrayOf(), Words.English.strings[Words.English.names[id]] ?: "")
        }
        if (enabled() != true) config[SemanticsProperties.Disabled] = Unit
    }
}
