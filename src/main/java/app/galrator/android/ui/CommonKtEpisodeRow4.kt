/*
 * Supplies the composable content of an episode row for one stored Episode, with variant choosing
 * the piece. Variant 0 draws the played and delete swipe buttons, 1 draws a remove-download action
 * row, and any other value draws a row that toggles played state. Each branch first skips its
 * whole group when the flags allow it, then resolves its labels. It then caches a callback bound
 * to the episode in the composition, so the button or row gets the same object until the Episode
 * instance changes.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp
import androidx.work.`NetworkType$EnumUnboxingLocalUtility`

import app.galrator.android.Words
import app.galrator.android.model.Episode
import app.kompakt.podcasts.R

import kotlin.io.CloseableKt
import kotlin.io.TextStreamsKt

// Content lambdas of an episode row: swipe actions (variant 0) and menu action rows.
class CommonKtEpisodeRow4(val e: Episode, val variant: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        when (variant) {
            0 -> {
                val impl = composer as ComposerImpl
                // The group is skipped when the two low bits of changed equal 2 and the composer
                // is skipping; for example, 6 and 3 gives 2, while changed 3 or 0 always
                // recomposes.
                if ((changed and 3) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    val playedLabel = Words.of(R.string.home_played)
                    // Shared Filled.Check icon, built on first use.
                    var check = CloseableKt._check
                    if (check == null) {
                        val builder = ImageVector.Builder("Filled.Check", 24.dp, 24.dp, 24.0f, 24.0f, autoMirror = false)
                        val color = SolidColor(Color.Black)
                        val path = ArrayList<PathNode>(32)
                        // Traced in the 24 by 24 viewport, the path runs from (9,16.17) to
                        // (4.83,12), relative (-1.42,1.41) to (3.41,13.41), then to (9,19) and
                        // (21,7), relative (-1.41,-1.41) to (19.59,5.59), and closes back to the
                        // start.
                        path.add(PathNode.MoveTo(9.0f, 16.17f))
                        path.add(PathNode.LineTo(4.83f, 12.0f))
                        path.add(PathNode.RelativeLineTo(-1.42f, 1.41f))
                        path.add(PathNode.LineTo(9.0f, 19.0f))
                        path.add(PathNode.LineTo(21.0f, 7.0f))
                        path.add(PathNode.RelativeLineTo(-1.41f, -1.41f))
                        path.add(PathNode.Close)
                        // Only a black fill is set; stroke is null, so the width, cap, join and
                        // miter values draw nothing.
                        builder.addPath(
                            path,
                            fill = color,
                            stroke = null,
                            strokeLineWidth = 1.0f,
                            strokeLineCap = StrokeCap.Butt,
                            strokeLineJoin = StrokeJoin.Bevel,
                            strokeLineMiter = 1.0f
                        )
                        check = builder.build()
                        CloseableKt._check = check
                    }
                    // The group key scopes the remembered slot, so the read and the update of
                    // rememberedValue must happen between startReplaceGroup and end.
                    impl.startReplaceGroup(-216857565)
                    val episode = e
                    val changedInstance = impl.changedInstance(episode)
                    var onPlayed = impl.rememberedValue()
                    // A new callback is built only on first composition, when the slot is still
                    // Composer.Empty, or when changedInstance reports a different Episode
                    // instance; otherwise the cached object is passed again.
                    if (changedInstance || onPlayed === Composer.Empty) {
                        // Built from the episode with code 8; the delete, remove-download and
                        // toggle callbacks use codes 9, 15 and 16.
                        onPlayed = CommonKtExternalSyntheticLambda21(episode, 8)
                        impl.updateRememberedValue(onPlayed)
                    }
                    impl.end(false)
                    SwipeButton(playedLabel, false, check, onPlayed as Function0<Unit>, impl, 48)
                    // Leaves a 6 dp gap between the played button and the delete button.
                    SpacerKt.Spacer(impl, Modifier.width(6.dp))
                    val deleteLabel = Words.of(R.string.common_delete)
                    val delete = TextStreamsKt.getDelete()
                    // A second group with its own key keeps the delete callback in a slot separate
                    // from the played callback.
                    impl.startReplaceGroup(-216851137)
                    val changedInstance1 = impl.changedInstance(episode)
                    var onDelete = impl.rememberedValue()
                    if (changedInstance1 || onDelete === Composer.Empty) {
                        onDelete = CommonKtExternalSyntheticLambda21(episode, 9)
                        impl.updateRememberedValue(onDelete)
                    }
                    impl.end(false)
                    SwipeButton(deleteLabel, true, delete, onDelete as Function0<Unit>, impl, 48)
                }
            }

            1 -> {
                val impl = composer as ComposerImpl
                if ((changed and 3) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    val args = emptyArray<Any>()
                    val resources = Words.resources
                    val label: String
                    // Falls back to the built-in English strings when no resources are set.
                    if (resources == null) {
                        val strings = Words.English.strings
                        // The result of m for this id is cast to String?; a null falls back to an
                        // empty string, and format then runs with no arguments.
                        val english = `NetworkType$EnumUnboxingLocalUtility`.m(
                            R.string.home_remove_download,
                            Words.English.names, strings
                        ) as String?
                        label = Words.English.format(args, english ?: "")
                    } else {
                        // When resources are present, the Android string is used as it is, without
                        // the English format step.
                        label = resources.getString(R.string.home_remove_download)
                    }
                    impl.startReplaceGroup(1940966356)
                    val changedInstance = impl.changedInstance(e)
                    val episode = e
                    var onRemove = impl.rememberedValue()
                    if (changedInstance || onRemove === Composer.Empty) {
                        onRemove = CommonKtExternalSyntheticLambda21(episode, 15)
                        impl.updateRememberedValue(onRemove)
                    }
                    impl.end(false)
                    ActionRow(label, onRemove as Function0<Unit>, impl, 0)
                }
            }

            else -> {
                // Reached for any variant other than 0 and 1.
                val impl = composer as ComposerImpl
                if ((changed and 3) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    // Shows the opposite of the current state: a played episode gets the
                    // mark-unplayed label, and an unplayed one gets the mark-played label.
                    val id = if (e.played) R.string.home_mark_unplayed else R.string.home_mark_played
                    val args = emptyArray<Any>()
                    val resources = Words.resources
                    val label: String
                    if (resources == null) {
                        val strings = Words.English.strings
                        val english = `NetworkType$EnumUnboxingLocalUtility`.m(id, Words.English.names, strings) as String?
                        label = Words.English.format(args, english ?: "")
                    } else {
                        label = resources.getString(id)
                    }
                    // Uses a group key distinct from the remove-download branch, so each branch
                    // keeps its own remembered callback.
                    impl.startReplaceGroup(1940971003)
                    val changedInstance = impl.changedInstance(e)
                    val episode = e
                    var onToggle = impl.rememberedValue()
                    if (changedInstance || onToggle === Composer.Empty) {
                        onToggle = CommonKtExternalSyntheticLambda21(episode, 16)
                        impl.updateRememberedValue(onToggle)
                    }
                    impl.end(false)
                    ActionRow(label, onToggle as Function0<Unit>, impl, 0)
                }
            }
        }
    }
}
