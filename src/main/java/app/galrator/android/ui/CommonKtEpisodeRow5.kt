/*
 * Fills the trailing slot of an episode row for one stored episode. When pickingNow is true, it
 * emits a 44 dp layout node with a centered box measure policy and draws a PickMark inside it,
 * checked when the episode's id is in picking.picked. Otherwise it shows RowAction for the episode
 * and nav. The two branches use different replace-group keys, so switching pickingNow replaces the
 * slot content instead of reusing it.
 */
package app.galrator.android.ui

import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp

import app.galrator.android.Nav
import app.galrator.android.model.Episode

import kotlin.math.MathKt

// Trailing slot of an episode row: a pick mark while picking, otherwise the row action.
class CommonKtEpisodeRow5(
    val nav: Nav,
    val e: Episode,
    val picking: Picking?,
    val pickingNow: Boolean,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val impl = composer as ComposerImpl
        // Follows the same skip rule as the other row content: when the two low bits of changed
        // equal 2 and the composer is skipping, the group ends unchanged.
        if ((changed and 3) == 2 && impl.skipping) {
            impl.skipToGroupEnd()
        } else {
            val episode = e
            if (pickingNow) {
                impl.startReplaceGroup(-216843697)
                val modifier = Modifier.size(44.dp)
                val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                val compoundKeyHash = impl.compoundKeyHash
                val map = impl.currentCompositionLocalScope()
                val materialized = Actual_jvmKt.materializeModifier(impl, modifier)
                val constructor = ComposeUiNode.Constructor
                impl.startReusableNode()
                // A new node is created on first insertion; on recomposition the existing node is
                // reused, and only its properties are set again below.
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                AnchoredGroupPath.set_impl(impl, policy, ComposeUiNode.SetMeasurePolicy)
                AnchoredGroupPath.set_impl(impl, map, ComposeUiNode.SetResolvedCompositionLocals)
                val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The key-hash step runs only when inserting or when the remembered value differs
                // from compoundKeyHash, so an unchanged hash causes no write.
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setKeyHash)
                }
                AnchoredGroupPath.set_impl(impl, materialized, ComposeUiNode.SetModifier)
                // Requires picking to be non-null whenever pickingNow is true; a null here throws
                // NullPointerException.
                MathKt.PickMark_rAjV9yQ(picking!!.picked.contains(episode.id), 0.0f, impl, 0)
                // end(true) closes the node opened by startReusableNode, and only then does
                // end(false) close the replace group.
                impl.end(true)
                impl.end(false)
            } else {
                impl.startReplaceGroup(-216839973)
                RowAction(episode, nav, impl, 0)
                impl.end(false)
            }
        }
    }
}
