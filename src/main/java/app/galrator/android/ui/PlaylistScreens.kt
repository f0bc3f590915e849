/*
 * Playlist screens: the screen that adds picked episodes to a playlist and the screen that shows
 * one playlist. Moved here from kotlin/io/ByteStreamsKt.kt, still in lowered Compose form.
 */
package app.galrator.android.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NeverEqualPolicy
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.node.ComposeUiNode
import app.galrator.android.Nav
import app.galrator.android.Words
import app.galrator.android.`Actions$$ExternalSyntheticLambda26`
import app.galrator.android.`Learn$$ExternalSyntheticLambda3`
import app.galrator.android.model.Episode
import app.galrator.android.model.LibraryData
import app.kompakt.podcasts.R
import kotlin.io.CloseableKt
import kotlin.math.MathKt

/**
 * Shows a column that fills the screen. At the top is a bar whose title is the plural text
 * for the size of list. Below it is a paged lazy list whose content lambda is built from
 * the collected library state, list, nav and a remembered text state. The lambda is
 * remembered and rebuilt only when the library state, the list instance or nav's change
 * bits report a change. The column node is emitted inline rather than through a Column
 * call, and closing it with end(true) must match the startReusableNode that opened it.
 */
fun AddToPlaylistScreen(nav: Nav, list: ArrayList<*>, composer: ComposerImpl, i: Int) {
    val i2: Int
    val i3: Int
    composer.startRestartGroup(-174759060)
    // Each argument owns a three-bit slot in the flag word: nav the lowest (mask 6), list
    // the next (mask 48). When the caller left a slot empty, composer.changed or
    // changedInstance fills it with the changed value (4 or 32) or the unchanged value (2
    // or 16).
    if ((i and 6) == 0) {
        i2 = (if (composer.changed(nav)) 4 else 2) or i
    } else {
        i2 = i
    }
    if ((i and 48) == 0) {
        i3 = (if (composer.changedInstance(list)) 32 else 16) or i2
    } else {
        i3 = i2
    }
    // Mask 19 keeps bit 0 and both unchanged bits, so only 18 (both arguments unchanged,
    // bit 0 clear) lets a skipping composer jump to the group end. For example i3 = 20
    // (nav changed, list unchanged) gives 20 and 19 = 16, and the body runs.
    if ((i3 and 19) != 18 || !composer.skipping) {
        // The returned state is passed into the list lambda and is also a key for
        // remembering that lambda, so a new library value rebuilds it.
        val state = AnchoredGroupPath.collectAsState(CloseableKt.getLib().state, composer)
        // The replace group around this remember keeps the slot at a fixed position, so
        // the same state object comes back on every recomposition; Composer.Empty marks a
        // slot that was never written.
        composer.startReplaceGroup(1729234317)
        var rememberedValue: Any? = composer.rememberedValue()
        if (rememberedValue == Composer.Empty) {
            // Created once with an empty starting text; NeverEqualPolicy makes every write
            // count as a change, even when the same String is written again.
            rememberedValue = AnchoredGroupPath.mutableStateOf("", NeverEqualPolicy.`INSTANCE$3`)
            composer.updateRememberedValue(rememberedValue)
        }
        val state2 = rememberedValue as MutableState<*>
        composer.end(false)
        val element = SizeKt.FillWholeMaxSize
        val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        val compoundKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalScope()
        val modifier = Actual_jvmKt.materializeModifier(composer, element)
        val constructor = ComposeUiNode.Constructor
        // A new layout node is created only while the composer is inserting; on later
        // passes the existing node is reused and only the setters below touch it.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(constructor)
        } else {
            composer.useNode()
        }
        AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
        AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The compound key hash is pushed to the node only when inserting or when it
        // differs from the value remembered last time, so an unchanged hash costs no node
        // write.
        if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
            composer.updateRememberedValue(compoundKeyHash)
            composer.apply(compoundKeyHash, setCompositeKeyHash)
        }
        AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode.SetModifier)
        // Bar's flag word takes nav's bits from slot 0 shifted into slot 1 (shl 3, mask
        // 0x70), because nav is Bar's second argument; a changed nav gives 4 shl 3 = 32.
        // Words.number formats the same count that picks the plural form.
        CommonKt.Bar(
            Words.many(R.plurals.home_add_to_playlist, list.size, Words.number(list.size)),
            nav, null, composer, i3 shl 3 and 0x70, 4
        )
        // The list gets the full width and, through the column weight, whatever height the
        // bar leaves.
        val modifier1 = SizeKt.fillMaxWidth(ColumnScopeInstance.`weight$default`(), 1.0f)
        composer.startReplaceGroup(-126921662)
        // The non-short-circuit or makes every changed call run on every pass, so the
        // slots those calls read and write keep the same order; the nav test reads its
        // slot bits directly instead of asking the composer again.
        val changed = composer.changed(state) or composer.changedInstance(list) or ((i3 and 0xe) == 4)
        var rememberedValue2: Any? = composer.rememberedValue()
        if (changed || rememberedValue2 == Composer.Empty) {
            rememberedValue2 = `EpisodeSearchKt$$ExternalSyntheticLambda8`(state, list, nav, state2)
            composer.updateRememberedValue(rememberedValue2)
        }
        val function = rememberedValue2 as Function1<*, *>
        composer.end(false)
        PagingKt.PagedLazyColumn___WMjBM(
            modifier1, null, null, 0.0f, null, false, null, false, function, composer, 0, 254
        )
        // Closes the node group opened by startReusableNode; end(false) calls above close
        // only replace groups.
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    // endRestartGroup returns a scope or null; when there is one, the stored block reruns
    // this function with the same arguments and the original flag word i, so a later
    // invalidation recomposes just this screen.
    val endRestartGroup = composer.endRestartGroup()
    if (endRestartGroup != null) {
        endRestartGroup.block = { c: ComposerImpl, _: Int ->
            AddToPlaylistScreen(nav, list, c, i)
            kotlin.Unit
        }
    }
}

/**
 * Shows the playlist whose id equals id, with its episodes in a paged list. While picking
 * mode is off, a bar with the playlist name sits above the list. While it is on, a picking
 * header with a remove action sits there instead, and picking actions follow below. When
 * no playlist has that id, the screen launches an effect built from nav and returns early.
 * BackHandler is enabled only while picking is on, so a back press then goes to the
 * picking lambda.
 */
fun PlaylistScreen(i: Int, composer: ComposerImpl, nav: Nav, id: String) {
    var i2: Int
    composer.startRestartGroup(-16530849)
    // The flag word keeps nav in slot 0 and id in slot 1, even though i comes first in the
    // parameter list.
    if ((i and 6) == 0) {
        i2 = i or (if (composer.changed(nav)) 4 else 2)
    } else {
        i2 = i
    }
    if ((i and 48) == 0) {
        i2 = i2 or if (composer.changed(id)) 32 else 16
    }
    if ((i2 and 19) != 18 || !composer.skipping) {
        val state = AnchoredGroupPath.collectAsState(CloseableKt.getLib().state, composer)
        // Takes the first playlist whose id matches; the lookup reruns on every pass, so a
        // removed playlist is noticed at the next recomposition.
        val playlist = (state.value as LibraryData).playlists.firstOrNull { it.id == id }
        composer.startReplaceGroup(1588695298)
        val policy = Composer.Empty
        // The early return still closes the open replace group and the restart group, and
        // registers the rerun block, so the group structure matches the normal path.
        if (playlist == null) {
            // the playlist is gone: leave the screen
            composer.startReplaceGroup(1588697272)
            val navChanged = (i2 and 0xe) == 4
            var rememberedValue: Any? = composer.rememberedValue()
            if (navChanged || rememberedValue == policy) {
                rememberedValue = `PlaylistScreensKt$PlaylistScreen$1$1`(nav, null)
                composer.updateRememberedValue(rememberedValue)
            }
            val function = rememberedValue as Function2<*, *, *>
            composer.end(false)
            // Keyed on Unit, so the effect starts once while this branch stays in
            // composition and is not restarted by later passes.
            AnchoredGroupPath.LaunchedEffect(composer, kotlin.Unit, function)
            composer.end(false)
            val endRestartGroup = composer.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.block = { c: ComposerImpl, _: Int ->
                    PlaylistScreen(i, c, nav, id)
                    kotlin.Unit
                }
            }
            return
        }
        composer.end(false)
        // Episodes are resolved in the playlist's id order; ids with no entry in the
        // episodes map are skipped, and repeated ids yield repeated entries.
        val arrayList = ArrayList<Episode>()
        for (str2 in playlist.episodeIds) {
            val episode: Episode? = (state.value as LibraryData).episodes.get(str2) as Episode?
            if (episode != null) {
                arrayList.add(episode)
            }
        }
        val rememberPicking = MathKt.rememberPicking(composer)
        // Read once here for BackHandler's enabled flag; the header and action branches
        // below read on again.
        val z = rememberPicking.on
        composer.startReplaceGroup(1588703228)
        val pickingChanged = composer.changed(rememberPicking)
        var rememberedValue: Any? = composer.rememberedValue()
        if (pickingChanged || rememberedValue == policy) {
            rememberedValue = `PickingKt$$ExternalSyntheticLambda0`(rememberPicking, 3)
            composer.updateRememberedValue(rememberedValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = rememberedValue as () -> Unit
        composer.end(false)
        // Passing 0 for both flag words makes BackHandler check z and the lambda itself,
        // and keeps bit 0 clear so z is used rather than the default.
        BackHandler(z, onBack, composer, 0, 0)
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
        // Picking mode swaps the named bar for a header with a remove action; each branch
        // has its own replace group key, so switching modes replaces rather than reuses
        // the slots.
        if (rememberPicking.on) {
            composer.startReplaceGroup(-1543120901)
            val args = arrayOfNulls<Any>(0)
            val resources = Words.resources
            val removeText: String
            if (resources == null) {
                val strings = Words.English.strings
                val english = strings[Words.English.names[R.string.common_remove]] as String?
                removeText = Words.English.format(args, english ?: "")
            } else {
                removeText = resources.getString(R.string.common_remove)
            }
            composer.startReplaceGroup(-1543118948)
            // The remove lambda captures id, the picking state and the playlist, and is
            // rebuilt when id's slot bits, the picking state or the playlist instance
            // change.
            val changed = ((i2 and 0x70) == 32) or composer.changed(rememberPicking) or
                    composer.changedInstance(playlist)
            var rememberedValue2: Any? = composer.rememberedValue()
            if (changed || rememberedValue2 == policy) {
                rememberedValue2 = `Actions$$ExternalSyntheticLambda26`(id, rememberPicking, playlist, 3)
                composer.updateRememberedValue(rememberedValue2)
            }
            val onRemove = rememberedValue2 as Function0<*>
            composer.end(false)
            MathKt.PickHeader(rememberPicking, removeText, onRemove, composer, 0, 0)
            composer.end(false)
        } else {
            composer.startReplaceGroup(-1543113190)
            CommonKt.Bar(playlist.name, nav, null, composer, i2 shl 3 and 0x70, 4)
            composer.end(false)
        }
        val modifier1 = SizeKt.fillMaxWidth(ColumnScopeInstance.`weight$default`(), 1.0f)
        composer.startReplaceGroup(-1543109645)
        // arrayList is a new instance on every pass, so changedInstance sees it as changed
        // each time and the content lambda is rebuilt on every composition.
        val itemsChanged = composer.changedInstance(arrayList) or composer.changed(rememberPicking) or
                ((i2 and 0xe) == 4)
        var rememberedValue3: Any? = composer.rememberedValue()
        if (itemsChanged || rememberedValue3 == policy) {
            rememberedValue3 = `PageItems$$ExternalSyntheticLambda0`(arrayList, rememberPicking, nav, 7)
            composer.updateRememberedValue(rememberedValue3)
        }
        val content = rememberedValue3 as Function1<*, *>
        composer.end(false)
        PagingKt.PagedLazyColumn___WMjBM(
            modifier1, null, null, 0.0f, null, false, null, false, content, composer, 0, 254
        )
        // This replace group opens whether or not picking is on, so the slot layout after
        // the list stays stable when picking toggles.
        composer.startReplaceGroup(-1543076153)
        if (rememberPicking.on) {
            // The actions get the episode ids in list order, with missing episodes already
            // left out.
            val episodeIds = arrayList.map { it.id }
            val args = arrayOfNulls<Any>(0)
            val resources = Words.resources
            val toTopText: String
            if (resources == null) {
                val strings = Words.English.strings
                val english = strings[Words.English.names[R.string.home_to_top]] as String?
                toTopText = Words.English.format(args, english ?: "")
            } else {
                toTopText = resources.getString(R.string.home_to_top)
            }
            composer.startReplaceGroup(-1543072651)
            val idChanged = (i2 and 0x70) == 32
            var rememberedValue4: Any? = composer.rememberedValue()
            if (idChanged || rememberedValue4 == policy) {
                // The action lambda depends only on id, so it is rebuilt only when id's
                // slot bits report a change.
                rememberedValue4 = `Learn$$ExternalSyntheticLambda3`(id, 22)
                composer.updateRememberedValue(rememberedValue4)
            }
            val onAction = rememberedValue4 as Function1<*, *>
            composer.end(false)
            MathKt.PickActions(rememberPicking, episodeIds, onAction, null, toTopText, composer, 0, 8)
        }
        composer.end(false)
        composer.end(true)
    } else {
        composer.skipToGroupEnd()
    }
    val endRestartGroup = composer.endRestartGroup()
    if (endRestartGroup != null) {
        endRestartGroup.block = { c: ComposerImpl, _: Int ->
            PlaylistScreen(i, c, nav, id)
            kotlin.Unit
        }
    }
}
