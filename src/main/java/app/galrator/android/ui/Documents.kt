/*
 * In-app documents: the document screen that parses an asset into Doc blocks, the renderer of one
 * block, and the legal settings page. Moved here from kotlin/io/ByteStreamsKt.kt, still in lowered
 * Compose form.
 */
package app.galrator.android.ui

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.startup.StartupException
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.`Actions$$ExternalSyntheticLambda16`
import app.kompakt.podcasts.R
import kotlin.jvm.internal.Ref
import kotlin.text.HexFormatKt

/**
 * Renders one parsed Doc.Block in the small body text style, with the screen margin on
 * both sides. Headings go to SectionTitle. Notes get 12 above and 4 below. Paragraphs
 * become annotated text with bold runs, spaced by their position. Bullets become a row
 * with a fixed 16-wide marker cell. Any other block type throws StartupException. The
 * derived text of a paragraph or bullet is remembered per block and is rebuilt only when
 * composer.changed reports a different block.
 */
fun DocBlock(block: Doc.Block, composer: ComposerImpl, i: Int) {
    composer.startRestartGroup(-2058003922)
    val i2 = if ((i and 6) == 0) (if (composer.changed(block)) 4 else 2) or i else i
    // With a single argument, mask 3 covers bit 0 and the unchanged bit, so only the value
    // 2 with a skipping composer skips the body.
    if ((i2 and 3) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
        val companion = Modifier
        // Base modifier for every branch: full width plus Space.Margin on the left and
        // right; each branch then adds its own vertical padding.
        val padding: Modifier =
            SpacerKt.`padding_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), Space.Margin, 0.0f, 2)
        val policy = Composer.Empty
        when (block) {
            is Doc.Block.Heading -> {
                composer.startReplaceGroup(2070738325)
                CommonKt.SectionTitle(block.text, composer, 0)
                composer.end(false)
            }
            is Doc.Block.Note -> {
                composer.startReplaceGroup(-231569748)
                // Note text gets 12 of padding above and 4 below, on top of the shared
                // side margin.
                HexFormatKt.TextMMD__4IGK_g(
                    block.text,
                    SpacerKt.`padding_qDBjuR0$default`(padding, 0.0f, 12.0f, 0.0f, 4.0f, 5),
                    0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall,
                    composer, 0, 0, 65532
                )
                composer.end(false)
            }
            is Doc.Block.Para -> {
                composer.startReplaceGroup(-231443330)
                val para: Doc.Block.Para = block
                composer.startReplaceGroup(2070744653)
                // The annotated string is rebuilt only when the paragraph changes;
                // otherwise the one stored in the slot is reused, so the split and style
                // work runs once per paragraph.
                val changed = composer.changed(para)
                var rememberedValue: Any? = composer.rememberedValue()
                if (changed || rememberedValue == policy) {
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
                    rememberedValue = builder.toAnnotatedString()
                    composer.updateRememberedValue(rememberedValue)
                }
                val annotatedString = rememberedValue as AnnotatedString
                composer.end(false)
                // Top padding is 0 unless the paragraph is first; a first lead gets 14,
                // any other first gets 4; a last paragraph gets 4 below. A paragraph that
                // is both first and last, not lead, gets 4 above and 4 below.
                HexFormatKt.TextMMD_IbK3jfQ(
                    annotatedString,
                    SpacerKt.`padding_qDBjuR0$default`(
                        padding, 0.0f,
                        if (!para.first) 0.0f else if (para.lead) 14.0f else 4.0f,
                        0.0f, if (para.last) 4.0f else 0.0f, 5
                    ),
                    0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, bodySmall,
                    composer, 0, 0, 131068
                )
                composer.end(false)
            }
            is Doc.Block.Bullet -> {
                composer.startReplaceGroup(2070760429)
                val bullet: Doc.Block.Bullet = block
                // A bullet that is first gets 3 above, and one that is last gets 3 below;
                // a middle block gets no vertical padding.
                val padding2: Modifier = SpacerKt.`padding_qDBjuR0$default`(
                    padding,
                    0.0f,
                    if (bullet.first) 3.0f else 0.0f,
                    0.0f,
                    if (bullet.last) 3.0f else 0.0f,
                    5
                )
                // The row node is emitted inline, just like the column in the screens:
                // created while inserting, reused otherwise, then given its measure
                // policy, locals, key hash and modifier.
                val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.Top, composer, 0)
                val compoundKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalScope()
                val modifier2 = Actual_jvmKt.materializeModifier(composer, padding2)
                val constructor = ComposeUiNode.Constructor
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                    composer.updateRememberedValue(compoundKeyHash)
                    composer.apply(compoundKeyHash, setCompositeKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, modifier2, ComposeUiNode.SetModifier)
                // The bullet mark appears only on a block marked first; later blocks of
                // the same item get an empty cell of the same 16 width, so their text
                // lines up under the first one.
                HexFormatKt.TextMMD__4IGK_g(
                    if (bullet.first) "\u2022" else "", SizeKt.width_3ABfNKs(companion, 16.0f),
                    0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall,
                    composer, 48, 0, 65532
                )
                composer.startReplaceGroup(282482821)
                val changed2 = composer.changed(bullet)
                var rememberedValue2: Any? = composer.rememberedValue()
                // Like paragraphs, bullet text gets zero-width spaces after slashes, and
                // the result is remembered per bullet block.
                if (changed2 || rememberedValue2 == policy) {
                    val str2: String = bullet.text
                    rememberedValue2 = if (str2.contains("/")) Doc.webPath.replace(str2, "/\u200b") else str2
                    composer.updateRememberedValue(rememberedValue2)
                }
                val str3 = rememberedValue2 as String
                composer.end(false)
                HexFormatKt.TextMMD__4IGK_g(
                    str3, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    bodySmall, composer, 0, 0, 65534
                )
                // end(true) closes the row node and end(false) closes the replace group
                // opened for this branch; the order must mirror how they were opened.
                composer.end(true)
                composer.end(false)
            }
            else -> {
                // The replace group is opened and closed before the throw, so the group
                // structure is balanced up to that point.
                composer.startReplaceGroup(2070738022)
                composer.end(false)
                throw StartupException()
            }
        }
    }
    val endRestartGroup = composer.endRestartGroup()
    if (endRestartGroup != null) {
        endRestartGroup.block = { c: ComposerImpl, _: Int ->
            DocBlock(block, c, i)
            kotlin.Unit
        }
    }
}

/**
 * Loads the asset named by document and parses it line by line into Doc blocks. The blocks
 * are shown under a title bar in a paged column. The parse is remembered and reruns only
 * when document's change bits report a change. The page lambda is rebuilt when the
 * locale's English flag or the block list changes. Table rows, headings, bullets, short
 * all-capitals lead lines and plain paragraph lines each take their own branch. Pending
 * paragraph lines are emitted by Doc.parse$flush before any new structure starts.
 */
fun DocumentScreen(nav: Nav, document: Document, composer: ComposerImpl, i: Int) {
    var i2: Int
    composer.startRestartGroup(29314365)
    if ((i and 6) == 0) {
        i2 = i or (if (composer.changed(nav)) 4 else 2)
    } else {
        i2 = i
    }
    if ((i and 48) == 0) {
        i2 = i2 or if (composer.changed(document)) 32 else 16
    }
    if ((i2 and 19) != 18 || !composer.skipping) {
        val context = composer.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
        composer.startReplaceGroup(-775059134)
        // Reads document's slot bits directly: 32 means the caller reported a new
        // document, which forces a fresh parse.
        val documentChanged = (i2 and 0x70) == 32
        var rememberedValue: Any? = composer.rememberedValue()
        val policy = Composer.Empty
        if (documentChanged || rememberedValue == policy) {
            // A failed read gives empty text, which parses to no blocks, so the screen
            // then shows only the bar.
            val str = runCatching {
                context.assets.open(document.asset).bufferedReader(Charsets.UTF_8).use { it.readText() }
            }.getOrDefault("")
            // The blocks list is the remembered value: it is filled by the loop and stored
            // into the slot once parsing ends.
            val blocks = ArrayList<Doc.Block>()
            rememberedValue = blocks
            val paraLines = ArrayList<String>()
            // Set when a "- " line starts, and passed with the pending lines to every
            // Doc.parse$flush call, so the flush knows what the pending lines began with.
            val ref = Ref.BooleanRef()
            // Holds the first row of the current table; any non-table line resets it, so
            // each table gets its own header row.
            var header: List<String>? = null
            for (line in str.lines()) {
                val s2 = line.trim()
                if (s2.startsWith("|")) {
                    // table row: the first row is the header, rows of rules are skipped
                    Doc.`parse$flush`(paraLines, ref, blocks)
                    // Trimming the pipes before splitting drops the empty outer cells: "|
                    // a | b |" yields the cells "a" and "b".
                    val cells = s2.trim('|').split("|").map { it.trim() }
                    if (header == null) {
                        header = cells
                    } else if (!cells.all { Doc.tableRule.matches(it) }) {
                        // First-column cells go to Doc.parse$paras with true, the others
                        // with false and the header text of their column; getOrNull gives
                        // null when a row has more cells than the header. For example,
                        // header (Name, Size) and row (Font, 12) pass "Font" with true and
                        // "12" with false and "Size".
                        for ((i4, cell) in cells.withIndex()) {
                            if (cell.length != 0) {
                                if (i4 == 0) {
                                    Doc.`parse$paras$default`(blocks, cell, true, null, 8)
                                } else {
                                    Doc.`parse$paras$default`(blocks, cell, false, header.getOrNull(i4), 4)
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
                    Doc.`parse$flush`(paraLines, ref, blocks)
                } else if (s2.startsWith("# ")) {
                    Doc.`parse$flush`(paraLines, ref, blocks)
                } else if (s2.startsWith("## ")) {
                    Doc.`parse$flush`(paraLines, ref, blocks)
                    blocks.add(Doc.Block.Heading(s2.removePrefix("## ").trim()))
                } else if (s2.startsWith("====") && s2.endsWith("====")) {
                    Doc.`parse$flush`(paraLines, ref, blocks)
                    blocks.add(Doc.Block.Heading(s2.trim('=').trim()))
                } else if (s2.startsWith("- ")) {
                    // Each "- " line flushes the previous item first, so consecutive
                    // bullets never merge; unmarked lines that follow join this bullet's
                    // pending text.
                    Doc.`parse$flush`(paraLines, ref, blocks)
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
            Doc.`parse$flush`(paraLines, ref, blocks)
            composer.updateRememberedValue(rememberedValue)
        }
        val list = rememberedValue as List<*>
        composer.end(false)
        // Only the language of the first configured locale counts: any "en" locale gives
        // true, every other language false.
        val isEnglish = (composer.consume(AndroidCompositionLocals_androidKt.LocalConfiguration) as Configuration)
            .locales.get(0).language == "en"
        val element = SizeKt.FillWholeMaxSize
        val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        val compoundKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalScope()
        val modifier = Actual_jvmKt.materializeModifier(composer, element)
        val constructor = ComposeUiNode.Constructor
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(constructor)
        } else {
            composer.useNode()
        }
        AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
        AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
            composer.updateRememberedValue(compoundKeyHash)
            composer.apply(compoundKeyHash, setCompositeKeyHash)
        }
        AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode.SetModifier)
        val titleId = document.titleId
        val args = arrayOfNulls<Any>(0)
        val resources = Words.resources
        val title: String
        // With no resources loaded, the title comes from the built-in English table,
        // looked up through the name of titleId and formatted with no arguments; otherwise
        // the platform resources supply it.
        if (resources == null) {
            val strings = Words.English.strings
            val english = strings[Words.English.names[titleId]] as String?
            title = Words.English.format(args, english ?: "")
        } else {
            title = resources.getString(titleId)
        }
        // Shifts nav's bits from slot 0 into Bar's slot 1, as in the other screens,
        // because nav is Bar's second argument.
        CommonKt.Bar(title, nav, null, composer, i2 shl 3 and 0x70, 4)
        composer.startReplaceGroup(733848124)
        // The page lambda takes the English flag and the blocks, and is rebuilt only when
        // either changes.
        val changed = composer.changed(isEnglish) or composer.changedInstance(list)
        var rememberedValue2: Any? = composer.rememberedValue()
        if (changed || rememberedValue2 == policy) {
            rememberedValue2 = `Actions$$ExternalSyntheticLambda16`(isEnglish, list, 2)
            composer.updateRememberedValue(rememberedValue2)
        }
        val function = rememberedValue2 as Function1<*, *>
        composer.end(false)
        PagingKt.PagedColumn(element, false, false, false, function, composer, 54, 12)
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val endRestartGroup = composer.endRestartGroup()
    if (endRestartGroup != null) {
        endRestartGroup.block = { c: ComposerImpl, _: Int ->
            DocumentScreen(nav, document, c, i)
            kotlin.Unit
        }
    }
}

/**
 * Shows a settings page titled with the localized legal title; its content lambda is built
 * from nav and is rebuilt only when nav's slot bits report a change.
 */
fun SettingsLegalScreen(nav: Nav, composer: ComposerImpl, i: Int) {
    val i2: Int
    composer.startRestartGroup(-711499883)
    if ((i and 6) == 0) {
        i2 = i or (if (composer.changed(nav)) 4 else 2)
    } else {
        i2 = i
    }
    // With one argument, only the value 2 in the low bits, together with a skipping
    // composer, skips the body.
    if ((i2 and 3) != 2 || !composer.skipping) {
        val objArr = arrayOfNulls<Any>(0)
        val string: String
        // The title follows the same fallback as the other screens: English table text
        // when no resources are loaded, platform resources otherwise.
        val resources = Words.resources
        if (resources == null) {
            val strings = Words.English.strings
            val str = strings[Words.English.names[R.string.settings_legal_title]] as String?
            string = Words.English.format(objArr, str ?: "")
        } else {
            string = resources.getString(R.string.settings_legal_title)
        }
        composer.startReplaceGroup(768111880)
        val navChanged = (i2 and 0xe) == 4
        var rememberedValue: Any? = composer.rememberedValue()
        if (navChanged || rememberedValue == Composer.Empty) {
            rememberedValue = `DocumentsKt$$ExternalSyntheticLambda2`(0, nav)
            composer.updateRememberedValue(rememberedValue)
        }
        val function = rememberedValue as Function1<*, *>
        composer.end(false)
        // nav's bits move from slot 0 to slot 1, because it is the second argument of
        // SettingsPage.
        SettingsScreensKt.SettingsPage(string, nav, null, function, composer, i2 shl 3 and 0x70, 4)
    } else {
        composer.skipToGroupEnd()
    }
    val endRestartGroup = composer.endRestartGroup()
    if (endRestartGroup != null) {
        endRestartGroup.block = { c: ComposerImpl, _: Int ->
            SettingsLegalScreen(nav, c, i)
            kotlin.Unit
        }
    }
}
