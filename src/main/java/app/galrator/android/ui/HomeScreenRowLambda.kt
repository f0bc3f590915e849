/*
 * Renders one plain home-screen row per lazy-list index, with classId choosing an episode row or a
 * settings-index entry. The constructors set classId from their argument types, and the branch
 * casts the two untyped fields back to the types it expects. The episode branch looks up the
 * episode's download size and passes it, formatted, to EpisodeRow. The entry branch builds a
 * clickable Row node by hand, nests a weighted Column with title and location text, and adds a
 * chevron. It then closes the row and draws a divider beneath it. Both branches skip their body
 * when the item scope and index report unchanged.
 */
package app.galrator.android.ui

import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.work.`NetworkType$EnumUnboxingLocalUtility`
import app.galrator.android.Nav
import app.galrator.android.model.Episode
import com.calralin.mmd.components.text.TextMMD
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * Lazy-list item content for the home screen's plain rows:
 * episodes with their download size when [classId] is 0, settings index entries otherwise.
 */
class HomeScreenRowLambda private constructor(
    val classId: Int,
    val items: List<*>,
    // Size map for classId 0, keyboard controller for classId 1.
    val sizes: Any?,
    // Picking state for classId 0, focus owner for classId 1.
    val picking: Any?,
    val nav: Nav
) : Lambda<Unit>(4), Function4<LazyItemScopeImpl, Int, ComposerImpl, Int, Unit> {

    /**
     * Gives classId 1; sizes then holds the keyboard controller and picking holds the focus owner,
     * and either may be null.
     */
    constructor(items: List<*>, keyboard: SoftwareKeyboardController?, focusOwner: FocusOwner?, nav: Nav) :
        this(1, items, keyboard, focusOwner, nav)

    /**
     * Gives classId 0; sizes must map episode ids to Long values.
     */
    constructor(items: List<*>, nav: Nav, sizes: Map<*, *>, picking: Picking?) :
        this(0, items, sizes, picking, nav)

    override fun invoke(item: LazyItemScopeImpl, i: Int, composer: ComposerImpl, changed: Int) {
        when (classId) {
            0 -> {
                var dirty: Int = changed
                // Same changed-mask bookkeeping as the swipe rows: 4 or 2 for the item scope, 0x20
                // or 0x10 for the index, and 146 under mask 0x93 lets a skipping composer drop the
                // row.
                if ((changed and 6) == 0) {
                    dirty = changed or if (composer.changed(item)) 4 else 2
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or if (composer.changed(i)) 0x20 else 0x10
                }
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val episode = items[i] as Episode
                    composer.startReplaceGroup(-299337050)
                    // An episode with no entry in the map is shown as size 0, because the null
                    // lookup becomes sizeText(0L); a value of another type makes the cast throw.
                    val size = (sizes as Map<*, *>)[episode.id] as Long?
                    val sizeText = CommonKt.sizeText(size ?: 0L)
                    // nav and picking are passed through unchanged, and picking may be null.
                    CommonKt.EpisodeRow(
                        episode, nav, true, true, sizeText, picking as Picking?, false, false,
                        composer, 3464, 192
                    )
                    composer.end(false)
                }
            }
            else -> {
                // The settings branch repeats the same skip check on the item scope and index.
                var dirty: Int = changed
                if ((changed and 6) == 0) {
                    dirty = (if (composer.changed(item)) 4 else 2) or changed
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or if (composer.changed(i)) 0x20 else 0x10
                }
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Elements here must be SettingsIndex.Entry; the row spans the full width and
                    // is at least Space.Row tall, and NaN leaves the maximum height unspecified.
                    val entry = items[i] as SettingsIndex.Entry
                    composer.startReplaceGroup(275900202)
                    val modifierCompanion = Modifier.Companion
                    val rowModifier = SizeKt.heightIn_VpY3zN4(
                        SizeKt.fillMaxWidth(modifierCompanion, 1.0f), Space.Row, Float.NaN
                    )
                    val role = `NetworkType$EnumUnboxingLocalUtility`.m(0, composer, -1515118713)
                    // The click handler is rebuilt whenever the keyboard controller, focus owner,
                    // navigator or entry changes, so it does not keep a previous entry or
                    // navigator.
                    val keyboard = sizes as SoftwareKeyboardController?
                    var invalid = composer.changed(keyboard)
                    val focusOwner = picking as FocusOwner?
                    invalid = invalid or composer.changedInstance(focusOwner)
                    val navigator = nav
                    invalid = invalid or composer.changed(navigator) or composer.changedInstance(entry)
                    var remembered = composer.rememberedValue()
                    if (invalid || remembered === Composer.Companion.Empty) {
                        remembered = `SettingsScreensKt$AddScreen$3$2$1$3$2$2$1`(navigator, entry, keyboard, focusOwner, 1)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<*>
                    composer.end(false)
                    // Padding is chained after clickable, so the padded area still responds to
                    // taps.
                    val clickableRow = SpacerKt.`padding_qDBjuR0$default`(
                        ImageKt.`clickable_XHw0xAI$default`(rowModifier, false, null, role, onClick, 3),
                        Space.Margin, 0.0f, 4.0f, 0.0f, 10
                    )

                    // Row node
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                    // The compound key hash and current locals are read before the node starts,
                    // because they describe this position in the composition and are written into
                    // the node below.
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowNodeModifier = Actual_jvmKt.materializeModifier(composer, clickableRow)
                    val constructor = ComposeUiNode.Constructor
                    // On first insertion a node is created from the constructor; on recomposition
                    // the node at this slot is reused, so this branch must emit its nodes in the
                    // same order every time.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    AnchoredGroupPath.set_impl(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    AnchoredGroupPath.set_impl(composer, rowLocals, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written only on insertion or when the stored value differs
                    // from the current one, which avoids a write on every recomposition.
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    AnchoredGroupPath.set_impl(composer, rowNodeModifier, setModifier)

                    // Text column node
                    val weighted = RowScopeInstance.`weight$default`(RowScopeInstance)
                    val verticalPadding = 10f
                    val endPadding = 8f
                    // Ten units above and below and eight at the end separate the text from the
                    // chevron; start padding stays 0 because the row already carries the margin.
                    val columnModifier = SpacerKt.`padding_qDBjuR0$default`(
                        weighted, 0.0f, verticalPadding, endPadding, verticalPadding, 1
                    )
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val columnKeyHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnNodeModifier = Actual_jvmKt.materializeModifier(composer, columnModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, columnPolicy, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, columnLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                        `BackEventCompat$$ExternalSyntheticOutline0`.m(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, columnNodeModifier, setModifier)
                    val title = entry.title
                    val localTypography = TypographyKt.LocalTypography
                    // The title uses titleMedium, and typography is read from the composition
                    // local at each use.
                    TextMMD(
                        title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 2, false,
                        1, 0, null, composer.consume(localTypography).titleMedium, composer, 0, 3120, 55294
                    )
                    val bodyMedium = composer.consume(localTypography).bodyMedium
                    TextMMD(
                        entry.where, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 2,
                        false, 1, 0, null, bodyMedium, composer, 0, 3120, 55294
                    )
                    // Closes the column node, so the text after this point belongs to the row, not
                    // the column.
                    composer.end(true)

                    // Trailing chevron
                    val titleLarge = composer.consume(localTypography).titleLarge
                    // The chevron sits to the right of the column inside the row, with endPadding
                    // on its end side.
                    TextMMD(
                        "\u203a",
                        SpacerKt.`padding_qDBjuR0$default`(modifierCompanion, 0.0f, 0.0f, endPadding, 0.0f, 11), 0L, 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleLarge, composer, 54, 0, 65532
                    )
                    // Closes the row node, so the divider that follows is a sibling below the row
                    // rather than a child of it.
                    composer.end(true)
                    CommonKt.RowDivider_kHDZbjc(0.0f, composer, 0, 1)
                    // Closes the replace group opened at the start of the branch; each end(true)
                    // above pairs with a startReusableNode and this end(false) with
                    // startReplaceGroup.
                    composer.end(false)
                }
            }
        }
    }
}
