/*
 * Mutable holder filled field by field while parsing one feed item; fields start empty or null,
 * and transcript links accumulate in a list.
 */
package app.galrator.android.feeds

import app.galrator.android.model.TranscriptLink

data class ParsedItem(
    var guid: String = "",
    var title: String = "",
    var pubDate: Long? = null,
    var audioUrl: String? = null,
    var duration: Double? = null,
    var summary: String = "",
    var artworkUrl: String? = null,
    var chaptersUrl: String? = null,
    val transcripts: MutableList<TranscriptLink> = mutableListOf(),
    var explicit: Boolean? = null,
)
