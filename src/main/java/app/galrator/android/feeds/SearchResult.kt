/*
 * Immutable record of one search hit, carrying its feed URL.
 */
package app.galrator.android.feeds

data class SearchResult(
	val title: String,
	val author: String,
	val feedUrl: String,
	val artworkUrl: String?,
	val explicit: Boolean,
)
