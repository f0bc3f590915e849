/*
 * In-app documents: the Document list (plain-text assets of the app), the document screen that
 * parses an asset into Doc blocks, the renderer of one block, and the legal settings page. Moved
 * here from kotlin/io/ByteStreamsKt.kt.
 */
package app.galrator.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.galrator.android.Nav
import app.galrator.android.Words
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD
import kotlin.jvm.internal.Ref

/**
 * The app's own documents, each a plain-text asset: [id] names it in Screen.LegalDoc, [asset] is
 * its file under assets/, [titleId] its title.
 */
enum class Document(val id: String, val asset: String, val titleId: Int) {
    LEGAL_NOTICE("legal", "docs/legal-notice.txt", R.string.settings_doc_legal_notice),
    PRIVACY("privacy", "docs/privacy-summary.txt", R.string.settings_doc_privacy),
}

/**
 * Renders one parsed Doc.Block in the small body text style, with the screen margin on
 * both sides. Headings go to SectionTitle. Notes get 12 above and 4 below. Paragraphs
 * become annotated text with bold runs, spaced by their position. Bullets become a row
 * with a fixed 16-wide marker cell. The derived text of a paragraph or bullet is remembered
 * per block and is rebuilt only when a different block comes.
 */
@Composable
fun DocBlock(block: Doc.Block) {
    val bodySmall = MaterialTheme.typography.bodySmall
    val companion = Modifier
    // Base modifier for every branch: full width plus Space.Margin on the left and
    // right; each branch then adds its own vertical padding.
    val padding: Modifier = companion.fillMaxWidth().padding(horizontal = Space.Margin)
    when (block) {
        is Doc.Block.Heading -> {
            SectionTitle(block.text)
        }
        is Doc.Block.Note -> {
            // Note text gets 12 of padding above and 4 below, on top of the shared
            // side margin.
            TextMMD(block.text, padding.padding(top = 12.dp, bottom = 4.dp), style = bodySmall)
        }
        is Doc.Block.Para -> {
            val para: Doc.Block.Para = block
            // The annotated string is rebuilt only when the paragraph changes;
            // otherwise the one stored in the slot is reused, so the split and style
            // work runs once per paragraph.
            val annotatedString = remember(para) {
                val builder = AnnotatedString.Builder()
                var str: String = para.text
                // Only text that holds a slash pays for the regex replacement, and
                // Doc.webPath decides which slashes get the zero-width space after
                // them.
                if (str.contains("/")) {
                    // lets long paths wrap after each slash
                    str = Doc.webPath.replace(str, "/\u200b")
                }
                // Worked case: "a **b** c" splits into three parts, an odd count,
                // giving (a, plain), (b, bold), (c, plain). "a **b" splits into two
                // parts, an even count, so the marker is unpaired and the whole text,
                // markers included, stays one plain run.
                val parts: List<String> = str.split("**")
                // odd parts between ** markers are bold
                val splits: List<Pair<String, Boolean>> = if (parts.size % 2 == 0) {
                    listOf(Pair(str, false))
                } else {
                    val arrayList: ArrayList<Pair<String, Boolean>> = ArrayList<Pair<String, Boolean>>()
                    var i3 = 0
                    for (s in parts) {
                        val i4 = i3 + 1
                        val pair: Pair<String, Boolean>?
                        if (s.length != 0) {
                            pair = Pair(s, i3 % 2 == 1)
                        } else {
                            pair = null
                        }
                        if (pair != null) {
                            arrayList.add(pair)
                        }
                        i3 = i4
                    }
                    arrayList
                }
                for (pair in splits) {
                    val text: String = pair.first
                    // A lead paragraph is bold from start to end; in other paragraphs
                    // only the runs between markers are bold.
                    if (!pair.second && !para.lead) {
                        builder.append(text)
                    } else {
                        // The pop in finally guarantees the bold style is closed, so
                        // later runs never inherit it even if an append throws.
                        val pushStyle = builder.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                        try {
                            builder.append(text)
                        } finally {
                            builder.pop(pushStyle)
                        }
                    }
                }
                builder.toAnnotatedString()
            }
            // Top padding is 0 unless the paragraph is first; a first lead gets 14,
            // any other first gets 4; a last paragraph gets 4 below. A paragraph that
            // is both first and last, not lead, gets 4 above and 4 below.
            TextMMD(
                annotatedString,
                padding.padding(
                    top = if (!para.first) 0.dp else if (para.lead) 14.dp else 4.dp,
                    bottom = if (para.last) 4.dp else 0.dp,
                ),
                style = bodySmall,
            )
        }
        is Doc.Block.Bullet -> {
            val bullet: Doc.Block.Bullet = block
            // A bullet that is first gets 3 above, and one that is last gets 3 below;
            // a middle block gets no vertical padding.
            val padding2: Modifier = padding.padding(
                top = if (bullet.first) 3.dp else 0.dp,
                bottom = if (bullet.last) 3.dp else 0.dp,
            )
            Row(padding2) {
                // The bullet mark appears only on a block marked first; later blocks of
                // the same item get an empty cell of the same 16 width, so their text
                // lines up under the first one.
                TextMMD(if (bullet.first) "\u2022" else "", companion.width(16.dp), style = bodySmall)
                // Like paragraphs, bullet text gets zero-width spaces after slashes, and
                // the result is remembered per bullet block.
                val str3 = remember(bullet) {
                    val str2: String = bullet.text
                    if (str2.contains("/")) Doc.webPath.replace(str2, "/\u200b") else str2
                }
                TextMMD(str3, style = bodySmall)
            }
        }
    }
}

/**
 * Loads the asset named by document and parses it line by line into Doc blocks. The blocks
 * are shown under a title bar in a paged column. The parse is remembered and reruns only
 * when document changes. Table rows, headings, bullets, short
 * all-capitals lead lines and plain paragraph lines each take their own branch. Pending
 * paragraph lines are emitted by Doc.flush before any new structure starts.
 */
@Composable
fun DocumentScreen(nav: Nav, document: Document) {
    val context = LocalContext.current
    val list = remember(document) {
        // A failed read gives empty text, which parses to no blocks, so the screen
        // then shows only the bar.
        val str = runCatching {
            context.assets.open(document.asset).bufferedReader(Charsets.UTF_8).use { it.readText() }
        }.getOrDefault("")
        // The blocks list is the remembered value: it is filled by the loop and stored
        // into the slot once parsing ends.
        val blocks = ArrayList<Doc.Block>()
        val paraLines = ArrayList<String>()
        // Set when a "- " line starts, and passed with the pending lines to every
        // Doc.flush call, so the flush knows what the pending lines began with.
        val ref = Ref.BooleanRef()
        // Holds the first row of the current table; any non-table line resets it, so
        // each table gets its own header row.
        var header: List<String>? = null
        for (line in str.lines()) {
            val s2 = line.trim()
            if (s2.startsWith("|")) {
                // table row: the first row is the header, rows of rules are skipped
                Doc.flush(paraLines, ref, blocks)
                // Trimming the pipes before splitting drops the empty outer cells: "|
                // a | b |" yields the cells "a" and "b".
                val cells = s2.trim('|').split("|").map { it.trim() }
                if (header == null) {
                    header = cells
                } else if (!cells.all { Doc.tableRule.matches(it) }) {
                    // First-column cells go to Doc.parseParas as lead, the others
                    // not, with the header text of their column; getOrNull gives
                    // null when a row has more cells than the header. For example,
                    // header (Name, Size) and row (Font, 12) pass "Font" with true and
                    // "12" with false and "Size".
                    for ((i4, cell) in cells.withIndex()) {
                        if (cell.length != 0) {
                            if (i4 == 0) {
                                Doc.parseParas(blocks, cell, true)
                            } else {
                                Doc.parseParas(blocks, cell, label = header.getOrNull(i4))
                            }
                        }
                    }
                }
                // The continue skips the header reset at the end of the loop, so
                // consecutive table rows share one header.
                continue
            }
            // A blank line ends the pending paragraph without adding anything else.
            if (s2.length == 0) {
                Doc.flush(paraLines, ref, blocks)
            } else if (s2.startsWith("# ")) {
                Doc.flush(paraLines, ref, blocks)
            } else if (s2.startsWith("## ")) {
                Doc.flush(paraLines, ref, blocks)
                blocks.add(Doc.Block.Heading(s2.removePrefix("## ").trim()))
            } else if (s2.startsWith("====") && s2.endsWith("====")) {
                Doc.flush(paraLines, ref, blocks)
                blocks.add(Doc.Block.Heading(s2.trim('=').trim()))
            } else if (s2.startsWith("- ")) {
                // Each "- " line flushes the previous item first, so consecutive
                // bullets never merge; unmarked lines that follow join this bullet's
                // pending text.
                Doc.flush(paraLines, ref, blocks)
                ref.element = true
                paraLines.add(s2.removePrefix("- "))
            } else if (paraLines.isEmpty() && s2.length in 4..40 && !s2.endsWith(",")
                && s2.any { it.isLetter() } && s2.none { it.isLowerCase() || it == '.' }
            ) {
                // a short line without lower-case letters opens a lead paragraph
                blocks.add(Doc.Block.Para(s2, true, false, false))
            } else {
                paraLines.add(s2)
            }
            // Every non-table line ends any table in progress, so the next "|" row
            // starts a new header.
            header = null
        }
        // The last flush keeps the final paragraph when the text does not end with a
        // blank line.
        Doc.flush(paraLines, ref, blocks)
        blocks
    }
    // Only the language of the first configured locale counts: any "en" locale gives
    // true, every other language false.
    val isEnglish = LocalConfiguration.current.locales.get(0).language == "en"
    val element = Modifier.fillMaxSize()
    Column(element.background(Color.White)) {
        val titleId = document.titleId
        val title: String = Words.of(titleId)
        Bar(title, nav)
        // The page takes the English flag and the blocks: a note that the document is in
        // English where the UI is not, then one row per block.
        PagedColumn(element) {
            if (!isEnglish) item(key = "english") { DocBlock(Doc.Block.Note(Words.of(R.string.settings_doc_in_english))) }
            list.forEachIndexed { index, block ->
                // Keys follow list position (b0, b1, and so on).
                item(key = "b$index") { DocBlock(block) }
            }
        }
    }
}

/**
 * Shows a settings page titled with the localized legal title: one row per Document, then the
 * privacy heading and its text (DocumentsLambda2 0).
 */
@Composable
fun SettingsLegalScreen(nav: Nav) {
    // The title follows the same fallback as the other screens: English table text
    // when no resources are loaded, platform resources otherwise.
    val string: String = Words.of(R.string.settings_legal_title)
    val function = remember(nav) { DocumentsLambda2(0, nav) }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Bar(string, nav)
        PagedColumn(Modifier.fillMaxSize(), content = function)
    }
}
