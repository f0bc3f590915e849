/*
 * Builds LibraryData transforms that swap one episode, podcast or playlist for its transformed
 * value, matched by id.
 */
package app.galrator.android.model

/**
 * An unknown episode id returns the same data object, through the early return inside copy's
 * argument.
 */
internal class LibraryEpisodeUpdate(private val id: String, private val transform: (Episode) -> Episode) : (LibraryData) -> LibraryData { override fun invoke(data: LibraryData): LibraryData { return data.copy(episodes = data.episodes[id]?.let { old -> data.episodes + (id to transform(old)) } ?: return data) } }

/**
 * Podcasts and playlists are lists, so every entry with the id is transformed; no match yields an
 * equal copy.
 */
internal class LibraryPodcastUpdate(private val id: String, private val transform: (Podcast) -> Podcast) : (LibraryData) -> LibraryData { override fun invoke(data: LibraryData): LibraryData = data.copy(podcasts = data.podcasts.map { if (it.id == id) transform(it) else it }) }

internal class LibraryPlaylistUpdate(private val id: String, private val transform: (Playlist) -> Playlist) : (LibraryData) -> LibraryData { override fun invoke(data: LibraryData): LibraryData = data.copy(playlists = data.playlists.map { if (it.id == id) transform(it) else it }) }
