/*
 * Serves two roles chosen by classId. With 0 it sets a show's accessibility description, using a
 * formatted explicit-title string for explicit shows. Otherwise it returns a copy of the library
 * data with this podcast replacing any entry that has the same id.
 */
package app.galrator.android.ui

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription

import app.galrator.android.Words
import app.galrator.android.model.LibraryData
import app.galrator.android.model.Podcast
import app.kompakt.podcasts.R

private class FeedGridLambda6(private val podcast: Podcast, private val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (this.classId) {
        0 ->  {
                val fn = p1 as SemanticsConfiguration
                    fn.contentDescription = if (podcast.explicit) {
                        val args = arrayOf<Any?>(podcast.title)
                        val resources = Words.resources
                        // Without app resources fall back to the built-in English strings
                        if (resources == null) {
                            // Looks up the string's name from its resource id, then the text by
                            // that name; a missing entry formats an empty template.
                            val text = Words.English.strings[Words.English.names[R.string.home_title_explicit]]
                            Words.English.format(args, text ?: "")
                        } else {
                            resources.getString(R.string.home_title_explicit, *args)
                        }
                    } else podcast.title
                // This branch only changes the semantics configuration it was given, so it returns
                // Unit.
                return Unit
            }
            else -> {
            val fn = p1 as LibraryData
                // Removes every podcast with this id and then appends this one, so the replacement
                // moves to the end of the list and duplicate entries for that id collapse to one.
                return fn.copy(podcasts = fn.podcasts.filterNot {item -> item.id == podcast.id}
            + podcast)
            }
        }
    }
}
