/*
 * Converts feed HTML into plain text and into paragraphs of pieces that each carry text and,
 * optionally, the address a link points to. paragraphs() hides each anchor behind a numbered
 * marker, flattens the rest through plain(), splits on blank lines, and then rebuilds linked
 * pieces from the markers and from bare HTTP(S) addresses. plain() reads the block tags as line
 * breaks, strips the remaining tags, decodes entities through decodeEntity() and tidies the
 * whitespace. withoutLinks() takes the output of paragraphs() and joins each paragraph into one
 * unlinked piece with its addresses removed.
 */
package app.galrator.android.feeds

import java.nio.charset.Charset
import kotlin.math.max

// Turns feed HTML into plain text, split into paragraphs of pieces that keep their link targets.

object Html {

    /**
     * A run of article text. When [url] is present, [text] is the label and [url] the address it points
     * to.
     */
    data class Piece(val text: String, val url: String? = null)

    /**
     * Only these block-level tags switch plain() into markup mode, so inline-only HTML such as
     * `<b>` keeps its original whitespace.
     */
    val markup = Regex("(?i)<(p|br|div|li|ul|ol|h[1-6])\\b")
    val spaces = Regex("\\s+")
    /**
     * Matches only spaces and tabs, never newlines, so collapsing it keeps the line breaks that
     * were drawn from tags.
     */
    val runOfSpaces = Regex("[ \\t]{2,}")
    val spacedBreak = Regex("[ \\t]*\n[ \\t]*")
    val anyTag = Regex("<[^>]+>")

    // The tags turned into line breaks, as `(pattern, replacement)` pairs applied in order.
    val breaks = listOf(
        // `<br>`, `<br/>`, `<br />`, `<br attr="…">`; the trailing `\b` stops `<brx` matching.
        Regex("(?i)<br\\b[^>]*>") to "\n",
        // `<p>`, `</p>`, `<h1>`–`<h6>` and `<blockquote>` end a block and begin the next.
        Regex("(?i)</?(p|h[1-6]|blockquote)\\b[^>]*>") to "\n\n",
        // `<div>`, `</div>`, `</ul>`, `</ol>`, `</tr>` and `<hr>` each close or divide a block.
        Regex("(?i)</?div\\b[^>]*>|</(ul|ol|tr)\\b[^>]*>|<hr\\b[^>]*>") to "\n",
        // each `<li>` starts a new line with a bullet.
        Regex("(?i)<li\\b[^>]*>") to "\n• ",
    )

    // HTML entities in the text, named or numeric. decodeEntity resolves one; entity finds its subject —
    // an ampersand, `#`, optional `x`, and digits, or a name, then a semicolon.
    val entity = Regex("&(#[0-9]{1,8}|#[xX][0-9a-fA-F]{1,6}|[A-Za-z][A-Za-z0-9]{1,11});")

    /**
     * Keys are case-sensitive, so `prime` and `Prime` decode differently, and a name not listed
     * here is left exactly as written.
     */
    val named = mapOf(
        "amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'",
        "nbsp" to " ", "ensp" to " ", "emsp" to " ", "thinsp" to " ", "shy" to "",
        "zwj" to "", "zwnj" to "", "lrm" to "", "rlm" to "",
        "rsquo" to "\u2019", "lsquo" to "\u2018",
        "ldquo" to "\u201C", "rdquo" to "\u201D",
        "sbquo" to "\u201A", "bdquo" to "\u201E",
        "laquo" to "\u00AB", "raquo" to "\u00BB",
        "lsaquo" to "\u2039", "rsaquo" to "\u203A",
        "ndash" to "\u2013", "mdash" to "\u2014",
        "hellip" to "\u2026", "bull" to "\u2022", "middot" to "\u00B7",
        "prime" to "\u2032", "Prime" to "\u2033",
        "copy" to "\u00A9", "reg" to "\u00AE", "trade" to "\u2122",
        "deg" to "\u00B0",
        "plusmn" to "\u00B1", "times" to "\u00D7", "divide" to "\u00F7",
        "frac12" to "\u00BD", "frac14" to "\u00BC", "frac34" to "\u00BE",
        "sect" to "\u00A7", "para" to "\u00B6", "dagger" to "\u2020",
        "euro" to "\u20AC", "pound" to "\u00A3", "cent" to "\u00A2", "yen" to "\u00A5",
        "larr" to "\u2190", "rarr" to "\u2192", "uarr" to "\u2191", "darr" to "\u2193",
        "iexcl" to "\u00A1", "iquest" to "\u00BF",
        // Latin-1 accented letters.
        "szlig" to "\u00DF", "ntilde" to "\u00F1", "Ntilde" to "\u00D1",
        "ccedil" to "\u00E7", "Ccedil" to "\u00C7",
        "aacute" to "\u00E1", "agrave" to "\u00E0", "acirc" to "\u00E2",
        "auml" to "\u00E4", "aring" to "\u00E5", "atilde" to "\u00E3", "aelig" to "\u00E6",
        "eacute" to "\u00E9", "egrave" to "\u00E8", "ecirc" to "\u00EA", "euml" to "\u00EB",
        "iacute" to "\u00ED", "igrave" to "\u00EC", "icirc" to "\u00EE", "iuml" to "\u00EF",
        "oacute" to "\u00F3", "ograve" to "\u00F2", "ocirc" to "\u00F4", "ouml" to "\u00F6",
        "otilde" to "\u00F5", "oslash" to "\u00F8", "oelig" to "\u0153",
        "uacute" to "\u00FA", "ugrave" to "\u00F9", "ucirc" to "\u00FB", "uuml" to "\u00FC",
        "Aacute" to "\u00C1", "Eacute" to "\u00C9", "Oacute" to "\u00D3", "Uacute" to "\u00DA",
        "Auml" to "\u00C4", "Ouml" to "\u00D6", "Uuml" to "\u00DC", "Aring" to "\u00C5", "Oslash" to "\u00D8",
    )

    // HTML anchors keep their target separate from the label. Group 1 is the quoted address and group
    // 2 is the inner markup; [^>]* tolerates other attributes such as target/rel.
    val anchor = Regex("(?is)<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>(.*?)</a>")

    // A bare HTTP(S) address; whitespace, angle brackets and quotes end it, and trailing sentence
    // punctuation is left out of the match.
    val bareUrl = Regex("https?://[^\\s<>\"]+[^\\s<>\".,;:!?)\\]']")

    // Addresses without a scheme: a `www.` host anywhere, or a whole string that is only a domain
    // with an optional path.
    val wwwAddress = Regex("(?i)\\bwww\\.[^\\s<>\"]+[^\\s<>\".,;:!?)\\]']")
    /**
     * Anchored at both ends, so it only tests a whole trimmed piece and never finds an address
     * inside longer text.
     */
    val domainOnly = Regex("(?i)^[a-z0-9][a-z0-9.-]*\\.[a-z]{2,}(/\\S*)?$")

    fun paragraphs(html: String): List<List<Piece>> {
        // The index in this list is the number written into the marker, so lookups depend on
        // adding exactly one entry per anchor, in match order.
        val links = ArrayList<Pair<String, String>>() // (url, label), numbered by the anchor scan
        // Each anchor is swapped for a numbered marker, so its label passes through plain() as one unit.
        val marked = anchor.replace(html) { match ->
                val label = plain(match.groupValues[2]).ifBlank { plain(match.groupValues[1]) }
                // The address also goes through plain(), so entities in the href such as `&amp;`
                // are decoded.
                links.add(plain(match.groupValues[1]) to label)
                // A control mark flanks the number so it cannot run into the text around the link.
                "\u0001${links.size - 1}\u0002"
            }

        // Blank lines separate paragraphs.
        val plainText = plain(marked)
        return Regex("\n\\s*\n").split(plainText)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { paragraph ->
                val pieces = ArrayList<Piece>()
                // Chunk 0 is the text before the first marker; every later chunk begins with a
                // link number.
                paragraph.split('\u0001').forEachIndexed { at, literal ->
                    var remaining = literal
                    if (at != 0) {
                        // literal = "<number>\u0002<rest>", and the number is the anchor it stood for.
                        val mark = literal.indexOf('\u0002')
                        val number = literal.substring(0, max(mark, 0)).toIntOrNull()
                        links.getOrNull(number ?: -1)?.let { (url, label) ->
                            pieces.add(Piece(label, url))
                        }
                        // A chunk without a closing mark keeps none of its text.
                        remaining = if (mark < 0) "" else literal.substring(mark + 1)
                    }
                    // Bare HTTP(S) addresses in the remaining text become linked pieces of their own.
                    var cursor = 0
                    bareUrl.findAll(remaining).forEach { url ->
                        if (url.range.first > cursor)
                            // Text between the previous address and this one, if any, becomes an
                            // unlinked piece.
                            pieces.add(Piece(remaining.substring(cursor, url.range.first)))
                        pieces.add(Piece(url.value, url.value))
                        // The range end is inclusive, so +1 moves past the last character of the
                        // address.
                        cursor = url.range.last + 1
                    }
                    if (cursor < remaining.length)
                        pieces.add(Piece(remaining.substring(cursor)))
                }
                // A paragraph that held only a marker with an unknown number ends up with no
                // pieces, and it is still returned as an empty list.
                pieces
            }
    }

    fun plain(html: String): String {
        // When the input holds markup, its whitespace is only layout and collapses first, so the line
        // breaks drawn from tags afterwards survive.
        val markupCaptured = markup.containsMatchIn(html)
        // For example, `a\n  b<p>c` becomes `a b<p>c` and then `a b\n\nc`, so the source newline
        // turns into a space while the tag becomes a paragraph break.
        var text = if (markupCaptured) html.replace(spaces, " ") else html
        // The break patterns run in list order, one after another, on the text left by the
        // previous one.
        for ((tag, br) in breaks) text = text.replace(tag, br)

        text = text.replace(anyTag, "") // the tags themselves, last, once their structure is read

        // Entities are decoded in a single pass after the tags are gone, so a decoded `&lt;br&gt;`
        // stays literal text.
        if (text.contains('&')) text = entity.replace(text) { match -> decodeEntity(match) }
        // Without markup, spaces inside a line are left as they are, but spaces next to newlines
        // are still trimmed.
        text = text
            // Runs of spaces left by markup collapse to one.
            .let { if (markupCaptured) it.replace(runOfSpaces, " ") else it }
            // Spaces around line breaks go, and at most one blank line remains.
            .replace(spacedBreak, "\n")
            .replace(Regex("\n{3,}"), "\n\n")
            .trim()

        return text
    }

    private fun decodeEntity(match: MatchResult): String {
        // Group 1 is the entity without its `&` and `;`, for example `#x41`, `#65` or `amp`.
        val name = match.groupValues[1]
        if (!name.startsWith("#")) return named[name] ?: match.value
        // For `#x41`, substring(2) is `41`, which parses in base 16 to 65 and decodes to `A`, and
        // `#65` gives the same code in base 10.
        val code =
            if (name.length > 1 && (name[1] == 'x' || name[1] == 'X')) name.substring(2).toLongOrNull(16)
            else name.substring(1).toLongOrNull(10)
        // An unparsable number returns the entity text unchanged.
        code ?: return match.value
        // Line feed, tab and no-break space become whitespace, other control codes vanish, the C1 band
        // (128-159) is read as Windows-1252 and kept only if that yields printable characters, and
        // out-of-range or surrogate codes stay as written.
        return when {
            code == 10L -> "\n"
            code == 9L || code == 160L -> " " // tab and the non-breaking space both read as ordinary spaces
            // This covers the remaining C0 control codes and DEL, and it also covers zero.
            code < 32L || code == 127L -> ""
            code in 128L..159L -> {
                val byte = byteArrayOf(code.toInt().toByte())
                // The single byte is decoded as Windows-1252, the encoding whose characters are
                // expected at these codes.
                val folded = byte.toString(Charset.forName("windows-1252"))
                // A result of 159 or below is another control code, so it is dropped rather than
                // kept.
                if (folded.all { it.code > 159 }) folded else ""
            }
            // Returning null here falls through to the elvis below, which keeps the original
            // entity text.
            code > 0x10FFFF || code in 0xD800L..0xDFFF -> null
            else -> String(Character.toChars(code.toInt()))
        } ?: match.value
    }

    // The plain text of each paragraph with its web addresses removed; paragraphs left without a
    // letter or digit are dropped.
    fun withoutLinks(paragraphs: List<List<Piece>>): List<List<Piece>> =
        paragraphs.mapNotNull { paragraph ->
            val kept = buildString {
                // The pieces are concatenated with nothing added between them, so the spacing
                // comes only from the pieces' own text.
                paragraph.forEach { piece ->
                    // A linked piece whose visible text is itself an address is dropped whole;
                    // addresses inside other text are cut out of it.
                    val text = piece.text.trim()
                    // A piece counts as a bare address only when it has a url and its trimmed text
                    // is that url or has the shape of an address.
                    val bare = piece.url != null && (text == piece.url || bareUrl.matches(text) ||
                            wwwAddress.matches(text) || domainOnly.matches(text))
                    if (bare) return@forEach
                    // The untrimmed text is appended, so the surrounding spaces are kept and
                    // collapsed afterwards.
                    append(piece.text.replace(bareUrl, "").replace(wwwAddress, ""))
                }
            }.replace(runOfSpaces, " ").replace(Regex(" *\n *"), "\n").replace(Regex("\n{3,}"), "\n\n").trim()
            // Each surviving paragraph becomes exactly one unlinked piece.
            if (kept.any { it.isLetterOrDigit() }) listOf(Piece(kept)) else null
        }
}
