/*
 * Playlist transforms keyed by a set of episode ids, each returning a copy and never changing the
 * input.
 */
package app.galrator.android.model

/**
 * Drops every listed id; listed ids absent from the playlist are ignored.
 */
internal class LibraryPlaylistFilter(private val ids: Set<String>) : (Playlist) -> Playlist { override fun invoke(playlist: Playlist) = playlist.copy(episodeIds = playlist.episodeIds.filterNot(ids::contains)) }

// The chosen episodes move to the front, each group keeping its order.
internal class LibraryPlaylistRaise(private val ids: Set<String>) : (Playlist) -> Playlist { override fun invoke(playlist: Playlist) = playlist.copy(episodeIds = playlist.episodeIds.filter(ids::contains) + playlist.episodeIds.filterNot(ids::contains)) }
