/*
 * Parses an RSS or podcast feed into a ParsedFeed in one pull-parser pass. Start tags open items
 * and read attributes such as artwork, enclosures, chapters and transcripts. End tags give the
 * collected text to the current item, or to the feed when the enclosing element is channel or
 * image; a tag-name stack supplies that parent. Items without an audio URL are dropped, and a
 * document with no rss or channel element raises an IOException.
 */
package app.galrator.android.feeds

import android.util.Xml
import app.galrator.android.Words
import app.galrator.android.model.TranscriptLink
import app.kompakt.podcasts.R
import java.io.IOException
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale
import app.galrator.android.asTime
import app.galrator.android.feeds.Http.getText
import org.xmlpull.v1.XmlPullParser

object FeedParser {

/**
 * Tried in order with Locale.US; the first pattern that parses wins, and if none does, pubDate
 * becomes null.
 */
val dateFormats = listOf(
	"EEE, dd MMM yyyy HH:mm:ss Z",
	"EEE, dd MMM yyyy HH:mm:ss zzz",
	"EEE, d MMM yyyy HH:mm:ss Z",
	"EEE, d MMM yyyy HH:mm:ss zzz",
	"dd MMM yyyy HH:mm:ss Z",
	"EEE, dd MMM yyyy HH:mm Z",
	"yyyy-MM-dd'T'HH:mm:ssXXX",
	"yyyy-MM-dd'T'HH:mm:ss.SSSXXX"
)

/**
 * Downloads the feed at [url] and parses it into a [ParsedFeed]. Throws
 * [IOException] if the document has no `<rss>` or `<channel>` element.
 */
fun fetch(url: String): ParsedFeed {
	val body = getText(url)
	val parser = Xml.newPullParser()
	// With namespaces off, prefixed names such as itunes:image arrive whole and match the literal
	// strings below.
	parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false)
	// A BOM or whitespace before an XML declaration makes the document ill-formed, so it is
	// stripped first.
	parser.setInput(StringReader(body.trimStart('\uFEFF', ' ', '\t', '\r', '\n')))

	val feed = ParsedFeed()
	val stack = ArrayDeque<String>()
	var text = StringBuilder()
	var isFeed = false
	var item: ParsedItem? = null
	var event = parser.eventType

	while (event != XmlPullParser.END_DOCUMENT) {
		when (event) {
			XmlPullParser.START_TAG -> {
				val name = parser.name!!
				stack.addLast(name)
				// Text restarts at every start tag and end tag, so a parent keeps only the text
				// after its last child.
				text = StringBuilder()
				when (name) {
					"rss" -> isFeed = true
					"channel" -> isFeed = true
					"item" -> item = ParsedItem()
					"itunes:image" -> {
						val href = parser.getAttributeValue(null, "href")
						// Inside an item the href is stored even when null; outside an item, only
						// a non-null href sets the feed artwork.
						if (item != null) item.artworkUrl = href else if (href != null) feed.artworkUrl = href
					}
					"enclosure" -> {
						val link = parser.getAttributeValue(null, "url")
						val type = parser.getAttributeValue(null, "type") ?: ""
						// The first acceptable enclosure wins: untyped, audio or video typed, or
						// any link containing .mp3.
						if (item != null && item.audioUrl == null && link != null && (
							type.isEmpty() || type.startsWith("audio") || type.startsWith("video") || link.contains(".mp3")
						)) {
							item.audioUrl = link
						}
					}
					"podcast:chapters" -> if (item != null) item.chaptersUrl = parser.getAttributeValue(null, "url")
					"podcast:transcript" -> {
						val link = parser.getAttributeValue(null, "url")
						if (link != null && item != null) {
							item.transcripts.add(TranscriptLink(link, parser.getAttributeValue(null, "type") ?: ""))
						}
					}
				}
			}
			XmlPullParser.TEXT, XmlPullParser.CDSECT -> text.append(parser.text)
			XmlPullParser.END_TAG -> {
				val name = parser.name
				val value = text.toString().trim()
				// Popping first makes parent the element around the one that just closed, e.g.
				// channel for channel/title.
				if (stack.isNotEmpty()) stack.removeLast()
				val parent = stack.lastOrNull() ?: ""
				when {
					name == "item" && item != null -> { if (item.audioUrl != null) feed.items.add(item); item = null }
					// Item fields are checked before channel fields, so an item title never
					// reaches the channel branch; the first title is kept, and the summary keeps
					// the longest text.
					item != null -> when (name) {
						"title" -> { if (item.title.isEmpty()) item.title = value }
						"guid" -> item.guid = value
						"itunes:duration" -> item.duration = parseDuration(value)
						"itunes:explicit" -> item.explicit = explicitFlag(value)
						"pubDate" -> item.pubDate = dateFormats.firstNotNullOfOrNull { format ->
							runCatching { SimpleDateFormat(format, Locale.US).parse(value)?.time }.getOrNull()
						}
						"description", "content:encoded", "itunes:summary" -> if (value.length > item.summary.length) item.summary = value
					}
					name == "title" && parent == "channel" -> feed.title = value
					name == "itunes:author" && parent == "channel" -> feed.author = value
					(name == "description" || name == "itunes:summary") && parent == "channel" -> {
						if (value.length > feed.summary.length) feed.summary = value
					}
					name == "language" && parent == "channel" -> feed.language = value
					name == "itunes:explicit" && parent == "channel" -> feed.explicit = explicitFlag(value)
					// Fills the artwork only when no channel itunes:image href has set it.
					name == "url" && parent == "image" && feed.artworkUrl == null -> feed.artworkUrl = value
				}
				text = StringBuilder()
			}
		}
		event = parser.next()
	}
	// isFeed is checked only after the whole document has been read.
	if (isFeed) return feed
	val resources = Words.resources
	// Without resources, the message comes from the Words.English tables, and a missing entry
	// formats an empty template.
	val message = if (resources == null) {
		val template = Words.English.strings[Words.English.names[R.string.work_not_a_feed]]
		Words.English.format(arrayOf(), template ?: "")
	} else {
		resources.getString(R.string.work_not_a_feed)
	}
	throw IOException(message)
}

// Sums "h:m:s" style parts into seconds; null if any part isn't a number.
private fun parseDuration(s: String): Double? {
	// If asTime yields null for any part, the whole function returns null.
	val parts = s.trim().split(":").map { asTime(it.toDoubleOrNull()) ?: return null }
	// Each part multiplies the running total by 60: parts 1, 2, 3 give (1*60+2)*60+3 = 3723.
	return asTime(parts.fold(0.0) { total, part -> total * 60 + part })
}

/**
 * Unknown or empty values give null, so explicitOf falls back to the channel flag.
 */
fun explicitFlag(value: String): Boolean? = when (value.trim().lowercase()) {
	"explicit", "yes", "true" -> true
	"no", "clean", "false" -> false
	else -> null
}
}
