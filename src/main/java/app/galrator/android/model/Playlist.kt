package app.galrator.android.model

import java.util.UUID
import kotlinx.serialization.Serializable

/** A named collection of episodes. */
@Serializable
data class Playlist(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    /** Episode ids in list order. */
    val episodeIds: List<String> = emptyList(),
)
