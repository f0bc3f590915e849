/*
 * Learns from the listener's changes to an edit: a cut they kept and a chapter they left out
 * become lessons in the show's rules, which the next edits of that show read as prompt text
 * (Lesson.prompt). Putting a chapter back takes its lesson away again.
 */
package app.galrator.android

import app.galrator.android.model.Episode
import app.galrator.android.model.Lesson
import app.galrator.android.model.Segment

/** Turns the listener's changes into lessons for the show. */
object Learn {
    /** The listener kept [segment] of [episode], which the edit had cut. */
    fun keptCut(episode: Episode, segment: Segment) = add(
        episode, Lesson("keptCut", "Kept \"${segment.label}\" (${segment.kind})", segment.label, episode.title, System.currentTimeMillis(), segment.kind),
    )

    /** The listener left the chapter [title] of [episode] out, or put it back ([skipped] false). */
    fun skippedChapter(episode: Episode, title: String, skipped: Boolean) {
        val text = "Skipped the chapter \"$title\""
        if (skipped) {
            add(episode, Lesson("skippedChapter", text, title, episode.title, System.currentTimeMillis()))
        } else {
            lib.updateRules(episode.podcastId) { it.copy(lessons = it.lessons.filterNot { l -> l.kind == "skippedChapter" && l.text == text }) }
        }
    }

    private fun add(episode: Episode, lesson: Lesson) =
        lib.updateRules(episode.podcastId) { it.copy(lessons = it.lessons + lesson) }
}
