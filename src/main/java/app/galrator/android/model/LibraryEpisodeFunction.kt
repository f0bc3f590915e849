/*
 * Holds two episode functions that look up the episode's podcast: a lowercase show-title key,
 * which is empty when the podcast or title is missing, and an editable test.
 */
package app.galrator.android.model

import app.galrator.android.edit.SnipWriter

internal class LibraryShowTitleKey(private val library: Library) : (Episode) -> String { override fun invoke(episode: Episode) = library.podcast(episode.podcastId)?.title?.lowercase() ?: "" }

internal class LibraryEpisodeEditable(private val library: Library) : (Episode) -> Boolean { override fun invoke(episode: Episode): Boolean {
        val podcast = library.podcast(episode.podcastId) ?: return false
        val rules = podcast.rules
        // Editable only when the rules mode is not "asIs" and SnipWriter needs no setup; an
        // unknown podcast gives false.
        return rules.mode != "asIs" && !SnipWriter.needsSetup(rules, podcast.language)
    } }
