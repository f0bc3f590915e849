package app.galrator.android.model

import kotlinx.serialization.Serializable

/** A subscribed show. */
@Serializable
data class Podcast(
    val id: String,
    val feedUrl: String,
    val title: String,
    val author: String = "",
    val artworkUrl: String? = null,
    val summary: String = "",
    val language: String? = null,
    val subscribedAt: Long = System.currentTimeMillis(),
    val lastRefreshed: Long? = null,
    val rules: ShowRules = ShowRules(),
    val followed: Boolean = true,
    val explicit: Boolean = false,
)
