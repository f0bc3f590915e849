/*
 * Supplies small composable bodies that differ only in which UI they draw from one stored payload.
 * ThemeMMDContent keeps a classId and a content value, and invoke casts content to the type its
 * branch needs. The two must therefore be paired correctly at construction. Every branch first
 * checks whether it may skip: when the low two bits of changed equal 2 and the composer is
 * skipping, it jumps to the group end and draws nothing. Several branches take their text from
 * Words, using Android resources when they are loaded and the bundled English table otherwise.
 */
package com.calralin.mmd

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import app.galrator.android.Words
import app.galrator.android.edit.ChatGPT
import app.galrator.android.edit.SnipExport
import app.galrator.android.model.Podcast
import app.galrator.android.play.BackgroundPlay
import app.galrator.android.ui.CoffeeScreenLambda
import app.galrator.android.ui.ComposableSingletonsSettingsScreens
import app.galrator.android.ui.Content
import app.galrator.android.ui.Doc
import app.galrator.android.ui.Space
import app.galrator.android.ui.ValueRow
import app.galrator.android.ui.SectionTitle
import app.galrator.android.ui.Hairline
import app.kompakt.podcasts.R
import app.galrator.android.ui.DocBlock
import com.calralin.mmd.components.text.TextMMD
import com.calralin.mmd.components.buttons.ButtonMMD
import kotlin.text.ContentRows

@Suppress("UNCHECKED_CAST")
class ThemeMMDContent(@JvmField val classId: Int, @JvmField val content: Any?) : Function2<Any?, Any?, Any?> {

    /**
     * Always selects branch 4, so the context becomes content and is cast back to Context there.
     * The BackgroundPlay reference runs before any invoke.
     */
    constructor(context: Context) : this(4, context) {
        // Makes sure the player object is initialised.
        BackgroundPlay
    }

    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (classId) {
            0 -> {
                val composerImpl = composer as ComposerImpl
                // For changed = 2 or 6, masking with 3 gives 2, so a skipping composer keeps the
                // previous output. For changed = 1 or 0 the result is 1 or 0, and the body always
                // runs.
                if (((changed as Number).toInt() and 3) == 2 && composerImpl.skipping) {
                    composerImpl.skipToGroupEnd()
                } else {
                    // Sets LocalRippleConfiguration to null for everything the wrapped content
                    // draws, so it does not see the ripple configuration provided outside.
                    CompositionLocalProvider(LocalRippleConfiguration provides null, content as ComposableLambdaImpl, composerImpl, 8)
                }
                return Unit
            }
            1 -> {
                val composerImpl = composer as ComposerImpl
                if (((changed as Number).toInt() and 3) == 2 && composerImpl.skipping) {
                    composerImpl.skipToGroupEnd()
                } else {
                    DocBlock(content as Doc.Block, composerImpl, 0)
                }
                return Unit
            }
            2 -> {
                val composerImpl = composer as ComposerImpl
                if (((changed as Number).toInt() and 3) == 2 && composerImpl.skipping) {
                    composerImpl.skipToGroupEnd()
                } else {
                    // When Words.resources is null, the title comes from the English table. The
                    // resource id maps to a name, and the name maps to a string. A missing string
                    // is replaced by an empty one, which is then formatted with no arguments.
                    val resources = Words.resources
                    val title: String
                    if (resources == null) {
                        val text = Words.English.strings[Words.English.names[R.string.home_in_this_episode]] as String?
                        title = Words.English.format(arrayOf<Any>(), text ?: "")
                    } else {
                        title = resources.getString(R.string.home_in_this_episode)
                    }
                    // Draws in a fixed order: the section title, then the content rows inset by
                    // Space.Margin, then a hairline padded 8 dp at the top.
                    SectionTitle(title, composerImpl, 0)
                    val rowsContent = content as Content
                    ContentRows(rowsContent, Modifier.padding(horizontal = Space.Margin), composerImpl, 8)
                    Hairline(Modifier.padding(top = 8.dp), composerImpl, 6, 0)
                }
                return Unit
            }
            3 -> {
                val composerImpl = composer as ComposerImpl
                if (((changed as Number).toInt() and 3) == 2 && composerImpl.skipping) {
                    composerImpl.skipToGroupEnd()
                } else {
                    val podcast = content as Podcast
                    // labelMedium is read from the Typography supplied by the surrounding
                    // LocalTypography, so the podcast title follows the active theme.
                    val labelMedium = composerImpl.consume(LocalTypography).labelMedium
                    val margin = Space.Margin
                    val modifier = Modifier.padding(start = margin, top = 12.dp, end = margin, bottom = 4.dp)
                    TextMMD(podcast.title, modifier, 0L, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null, labelMedium, composerImpl, 0, 3120, 55292)
                }
                return Unit
            }
            4 -> {
                val composerImpl = composer as ComposerImpl
                if (((changed as Number).toInt() and 3) == 2 && composerImpl.skipping) {
                    composerImpl.skipToGroupEnd()
                } else {
                    // The fixed group key keeps the remembered click handler in its own slot.
                    // endReplaceGroup must come before ButtonMMD so that the button's slots fall
                    // outside this group.
                    composerImpl.startReplaceGroup(272846422)
                    val changedInstance = composerImpl.changedInstance(BackgroundPlay)
                    val context = content as Context
                    // The non-short-circuit or makes both changedInstance checks run on every
                    // pass. This keeps the slot reads in the same order each time.
                    val invalid = changedInstance or composerImpl.changedInstance(context)
                    var remembered = composerImpl.rememberedValue()
                    // A new CoffeeScreenLambda is built on first composition, when the slot holds
                    // Composer.Empty, or when BackgroundPlay or the context is a different
                    // instance. Otherwise the cached handler is reused.
                    if (invalid || remembered === Composer.Empty) {
                        remembered = CoffeeScreenLambda(context)
                        composerImpl.updateRememberedValue(remembered)
                    }
                    val onClick = remembered as Function0<Unit>
                    composerImpl.endReplaceGroup()
                    ButtonMMD(onClick, Modifier.fillMaxWidth(1.0f).padding(horizontal = Space.Margin, vertical = Space.Section), false, null, null, null, null, ComposableSingletonsSettingsScreens.lambda_10, composerImpl, 12582912, 124)
                }
                return Unit
            }
            5 -> {
                val composerImpl = composer as ComposerImpl
                if (((changed as Number).toInt() and 3) == 2 && composerImpl.skipping) {
                    composerImpl.skipToGroupEnd()
                } else {
                    val resources = Words.resources
                    val label: String
                    if (resources == null) {
                        val text = Words.English.strings[Words.English.names[R.string.settings_signed_in]] as String?
                        label = Words.English.format(arrayOf<Any>(), text ?: "")
                    } else {
                        label = resources.getString(R.string.settings_signed_in)
                    }
                    // A session without an email shows the text ChatGPT as its value.
                    val email = (content as ChatGPT.Session).email
                    ValueRow(label, email ?: "ChatGPT", composerImpl, 0)
                }
                return Unit
            }
            6 -> {
                val composerImpl = composer as ComposerImpl
                if (((changed as Number).toInt() and 3) == 2 && composerImpl.skipping) {
                    composerImpl.skipToGroupEnd()
                } else {
                    val tool = content as SnipExport.Tool
                    val hint: String
                    // Only the Notion tool gets the secret hint; every other SnipExport.Tool value
                    // gets the token hint.
                    if (tool == SnipExport.Tool.Notion) {
                        val resources = Words.resources
                        if (resources == null) {
                            val text = Words.English.strings[Words.English.names[R.string.snips_paste_notion_secret]] as String?
                            hint = Words.English.format(arrayOf<Any>(), text ?: "")
                        } else {
                            hint = resources.getString(R.string.snips_paste_notion_secret)
                        }
                    } else {
                        val resources = Words.resources
                        if (resources == null) {
                            val text = Words.English.strings[Words.English.names[R.string.snips_paste_token]] as String?
                            hint = Words.English.format(arrayOf<Any>(), text ?: "")
                        } else {
                            hint = resources.getString(R.string.snips_paste_token)
                        }
                    }
                    TextMMD(hint, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerImpl, 0, 0, 131070)
                }
                return Unit
            }
            else -> {
                val composerImpl = composer as ComposerImpl
                if (((changed as Number).toInt() and 3) == 2 && composerImpl.skipping) {
                    composerImpl.skipToGroupEnd()
                } else {
                    // Box layout node tagged "Container", laid out by hand.
                    val modifier = Modifier.layoutId("Container")
                    // Children are aligned to the top start corner. The policy is created before
                    // the node opens and is applied to it just below.
                    val policy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, true)
                    // The key hash, the local map and the materialized modifier describe this call
                    // site. They are read before startReusableNode and applied to the node
                    // afterwards.
                    val compoundKeyHash = composerImpl.compoundKeyHash
                    val localMap = composerImpl.currentCompositionLocalMap
                    val materialized = composerImpl.materialize(modifier)
                    composerImpl.startReusableNode()
                    // On first insertion a new ComposeUiNode is created. On recomposition the
                    // existing node is reused, and only the setters below update it.
                    if (composerImpl.inserting) {
                        composerImpl.createNode(ComposeUiNode.Constructor)
                    } else {
                        composerImpl.useNode()
                    }
                    Updater<ComposeUiNode>(composerImpl).set(policy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composerImpl).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    // The key hash is remembered and pushed to the node only when inserting or
                    // when it differs from the stored one, so an unchanged hash costs no node
                    // update.
                    if (composerImpl.inserting || composerImpl.rememberedValue() != compoundKeyHash) {
                        composerImpl.updateRememberedValue(compoundKeyHash)
                        composerImpl.apply(compoundKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    }
                    Updater<ComposeUiNode>(composerImpl).set(materialized, ComposeUiNode.SetModifier)
                    (content as Function2<Any?, Any?, Any?>).invoke(composerImpl, 0)
                    composerImpl.endNode()
                }
                return Unit
            }
        }
    }
}
