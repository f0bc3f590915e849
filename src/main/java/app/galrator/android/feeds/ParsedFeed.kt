/*
 * Mutable result of FeedParser.fetch, filled field by field while the document is parsed.
 */
package app.galrator.android.feeds

data class ParsedFeed(
	var title:String = "",
	var author:String = "",
	var summary:String = "",
	var artworkUrl:String? = null,
	var language:String? = null,
	var explicit:Boolean? = null,
	val items:MutableList<ParsedItem> = mutableListOf(),
) {
	/**
	 * The item's flag wins, then the channel's flag, and otherwise false.
	 */
	fun explicitOf(item:ParsedItem): Boolean = item.explicit ?: explicit ?: false
}
