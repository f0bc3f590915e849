/*
 * Draws one of two settings-screen pieces, fixed by which constructor built it. The first
 * constructor makes kind 0, which either lays out a column holding a section title and the given
 * content, or calls the content bare. The second makes kind 1, which draws one selectable
 * new-episodes policy row. Its selection is read from a shared settings state, and its click
 * callback is remembered across recompositions.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import app.galrator.android.Words
import app.galrator.android.model.Settings

/**
 * Two merged composable bodies, picked by [kind]: 0 shows a choice group (titled when
 * [variant] is 0), 1 shows a single new-episodes policy row.
 */
class SettingsScreensChoicesLambda : (Composer, Int) -> Unit {
    /**
     * Set only by the constructors: 0 for the first and 1 for the second. invoke treats any value
     * other than 0 as kind 1.
     */
    val kind: Int

    /**
     * In kind 0, 0 selects the titled column and any other value the bare content. In kind 1 it is
     * the string resource id for the row text.
     */
    val variant: Int
    /**
     * A ComposableLambdaImpl invoked with payload in kind 0, or the pick callback in kind 1;
     * invoke casts it back according to kind.
     */
    val row: Function<*>
    /**
     * In kind 0, the argument handed to the content lambda. In kind 1, a state holding
     * Settings.Values whose newEpisodes is compared with title.
     */
    val payload: Any?
    val title: String

    constructor(variant: Int, row: ComposableLambdaImpl, payload: Any?, title: String) {
        this.kind = 0
        this.variant = variant
        this.row = row
        this.payload = payload
        this.title = title
    }

    constructor(title: String, variant: Int, row: Function0<*>, payload: MutableState<*>) {
        this.kind = 1
        this.title = title
        this.variant = variant
        this.row = row
        this.payload = payload
    }

    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // Skips when the low two changed bits report no change and the composer allows
                // skipping, so the previous output is kept.
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val content = row as ComposableLambdaImpl
                    if (variant == 0) {
                        // Each branch opens a replace group with its own key, so a change of
                        // variant replaces the slots instead of mismatching them. The
                        // endReplaceGroup below closes whichever group was opened.
                        composer.startReplaceGroup(646559594)
                        val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                        val keyHash = composer.compoundKeyHash
                        val locals = composer.currentCompositionLocalMap
                        val modifier = composer.materializeModifier(Modifier)
                        // Emits a layout node inline: a new node on first insertion, otherwise the
                        // existing one. Its measure policy, locals, key hash and modifier are set
                        // before the title and content compose into it.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(ComposeUiNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                        Updater<ComposeUiNode>(composer).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
                        val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                        // The key hash is applied only on insertion or when it differs from the
                        // remembered value, which avoids a redundant node update.
                        if (composer.inserting || composer.rememberedValue() != keyHash) {
                            composer.updateRememberedValue(keyHash)
                            composer.apply(keyHash, setKeyHash)
                        }
                        Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
                        SectionTitle(title, composer, 0)
                        content.invoke(payload, composer, 0)
                        composer.endNode()
                    } else {
                        composer.startReplaceGroup(646560970)
                        content.invoke(payload, composer, 0)
                    }
                    composer.endReplaceGroup()
                }
            }
            else -> {
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val label = policyLabel(title)
                    @Suppress("UNCHECKED_CAST")
                    val selected = (payload as MutableState<Settings.Values>).value.newEpisodes == title
                    val args = arrayOf<Any?>()
                    val resources = Words.resources
                    val text = if (resources == null) {
                        Words.English.format(args, Words.English.strings[Words.English.names[variant]] ?: "")
                    } else {
                        resources.getString(variant)
                    }
                    composer.startReplaceGroup(1579338962)
                    @Suppress("UNCHECKED_CAST")
                    val onPick = row as Function0<Unit>
                    // The click lambda is rebuilt only when title or onPick changes or nothing is
                    // remembered yet; otherwise ChoiceRow receives the same instance as before.
                    val invalid = composer.changed(title) or composer.changed(onPick)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        onClick = PickScreenLambda(title, onPick)
                        composer.updateRememberedValue(onClick)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val click = onClick as Function0<Unit>
                    composer.endReplaceGroup()
                    ChoiceRow(label, selected, text, click, composer, 0, 0)
                }
            }
        }
    }
}
