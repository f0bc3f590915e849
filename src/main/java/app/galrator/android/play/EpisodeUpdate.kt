/*
 * Episode transform chosen by kind at construction; kind 0 saves the playback position, and every
 * other kind adds a heard chapter.
 */
package app.galrator.android.play

import app.galrator.android.model.Episode

// kind 0 stores the position and the time (lastPlayedAt); any other kind records the position as a heard
// chapter unless one within half a second of it is already recorded.
class EpisodeUpdate(private val position: Double, private val kind: Int) :
    (Episode) -> Episode {
    override fun invoke(episode: Episode): Episode =
        when (kind) {
            // lastPlayedAt is wall-clock milliseconds taken when the transform runs, not when it was
            // constructed.
            0 -> episode.copy(position = position, lastPlayedAt = System.currentTimeMillis())
            else -> {
                val target = position
                val chapters = episode.heardChapters
                // For example, with chapters [30.0], position 30.4 lies within 0.5 and the episode
                // is returned as is, while 31.0 gives [30.0, 31.0].
                if (chapters.none { kotlin.math.abs(it - target) < 0.5 }) {
                    episode.copy(heardChapters = chapters + target)
                } else {
                    episode
                }
            }
        }
}
