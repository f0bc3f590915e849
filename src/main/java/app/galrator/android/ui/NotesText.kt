/*
 * Show notes as text: the paragraphs joined by blank lines, each web address in them underlined
 * and tappable.
 */
package app.galrator.android.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration

/** A web address in note text: http or https up to the next space, without closing punctuation. */
private val NoteLink = Regex("""https?://[^\s<>"]+[^\s<>".,;:!?)\]]""")

/** [paragraphs] as one text; a tap on an address calls [onLink] with it. */
fun notesText(paragraphs: List<String>, onLink: (String) -> Unit): AnnotatedString = buildAnnotatedString {
    val text = paragraphs.joinToString("\n\n")
    append(text)
    for (match in NoteLink.findAll(text)) {
        val url = match.value
        addLink(
            LinkAnnotation.Clickable(url, TextLinkStyles(SpanStyle(textDecoration = TextDecoration.Underline))) { onLink(url) },
            match.range.first,
            match.range.last + 1,
        )
    }
}
