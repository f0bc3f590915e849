/*
 * Reads and writes OPML subscription lists, the file format podcast apps exchange their shows in:
 * each show is an outline element with a title and the feed address in xmlUrl.
 */
package app.galrator.android.feeds

import android.util.Xml

import java.io.IOException
import java.io.StringReader
import java.io.StringWriter

import org.xmlpull.v1.XmlPullParser

object Opml {

    /**
     * The (title, feed URL) of every outline in [text] that has an xmlUrl, in document order and
     * at any depth (folders nest outlines). The title is the title attribute, else the text
     * attribute, else empty. Throws when [text] is not XML or has no opml element.
     */
    fun parse(text: String): List<Pair<String, String>> {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(text.trimStart('\uFEFF', ' ', '\t', '\r', '\n')))
        val shows = mutableListOf<Pair<String, String>>()
        var isOpml = false
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (parser.name.equals("opml", ignoreCase = true)) isOpml = true
                // Attribute names are matched without case: files in the wild write xmlurl too.
                val attributes = (0 until parser.attributeCount).associate { parser.getAttributeName(it).lowercase() to parser.getAttributeValue(it) }
                val url = attributes["xmlurl"]?.trim()
                if (parser.name.equals("outline", ignoreCase = true) && !url.isNullOrEmpty()) {
                    shows.add((attributes["title"] ?: attributes["text"] ?: "").trim() to url)
                }
            }
            event = parser.next()
        }
        if (!isOpml) throw IOException("Not OPML")
        return shows
    }

    /** An OPML 2.0 document listing [shows], each a (title, feed URL) pair. */
    fun export(shows: List<Pair<String, String>>): String {
        val out = StringWriter()
        val xml = Xml.newSerializer()
        xml.setOutput(out)
        xml.startDocument("UTF-8", null)
        xml.startTag(null, "opml").attribute(null, "version", "2.0")
        xml.startTag(null, "head").startTag(null, "title").text("Podcasts").endTag(null, "title").endTag(null, "head")
        xml.startTag(null, "body")
        for ((title, url) in shows) {
            xml.startTag(null, "outline").attribute(null, "type", "rss").attribute(null, "text", title)
                .attribute(null, "title", title).attribute(null, "xmlUrl", url).endTag(null, "outline")
        }
        xml.endTag(null, "body").endTag(null, "opml")
        xml.endDocument()
        return out.toString()
    }
}
