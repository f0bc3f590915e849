/*
 * Builds the values a show screen displays from one parsed feed, computing them all once at
 * construction.
 */
package app.galrator.android.ui

import app.galrator.android.feeds.Html
import app.galrator.android.feeds.ParsedFeed
import app.galrator.android.feeds.ParsedItem

/** Pre-digested presentation details for a show, derived from a parsed feed. */
class ShowDetails(feed: ParsedFeed) {
    val artworkUrl: String? = feed.artworkUrl
    val count: Int = feed.items.size
    val about: List<List<Html.Piece>> = Html.paragraphs(feed.summary)
    /**
     * Sorted newest first, with null dates last because compareValues ranks null lowest. The list
     * is cut to at most 20 items, each paired with the feed's explicit flag for that item.
     */
    val latest: ArrayList<Pair<ParsedItem, Boolean?>> = feed.items.sortedWith { b, a -> compareValues(a.pubDate, b.pubDate) }.take(20)
        .mapTo(ArrayList()) { i -> Pair(i, feed.explicitOf(i)) }
    /**
     * A null explicit flag counts as false.
     */
    val explicit = feed.explicit == true
}
