package app.galrator.android.model

import kotlinx.serialization.Serializable

/* ── Library: followed podcasts, all episodes keyed by id, the up-next queue and playlists. ─ */

/* ── Serialized form of the library (kotlinx.serialization). ── */
@Serializable data class LibraryData(
    val podcasts: List<Podcast> = emptyList(),
    val episodes: Map<String, Episode> = emptyMap(),
    val upNext: List<String> = emptyList(),
    val playlists: List<Playlist> = emptyList(),
)
