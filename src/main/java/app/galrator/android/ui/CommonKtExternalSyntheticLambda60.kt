/*
 * Holds the arguments of one of four composables so it can call that composable again with the
 * composer: SwipeButton, BottomBar, IconSpot or SheetSwitch, chosen by variant. All three
 * constructors fill the same untyped fields, and invoke casts them back to the types its branch
 * needs. Each variant's fields must therefore be stored with matching types, or the cast throws
 * ClassCastException. Every branch sets bit 0 of the stored changed value before
 * updateChangedFlags.
 */
package app.galrator.android.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.graphics.vector.ImageVector

import app.galrator.android.play.PlayerHub

// Restart lambda shared by several composables; variant selects the target.
class CommonKtExternalSyntheticLambda60 : Function2<Composer, Int, Unit> {
    /**
     * Selects the branch: 0 calls SwipeButton, 1 calls BottomBar, 2 calls IconSpot, and any other
     * value, including the 3 set by the title constructor, calls SheetSwitch.
     */
    val variant: Int
    /**
     * Holds a label or title String for variants 0, 2 and 3; for variant 1 it must be a
     * PlayerHub.Ui.
     */
    val subject: Any
    val flag: Boolean
    /**
     * Its type depends on variant: an ImageVector for 0, a Function1 for 1, ComposableLambdaImpl
     * content for 2, and the subtitle String for 3.
     */
    val extra: Any
    /**
     * Must be a Function0 for variants 0 to 2 and a Function1 for the switch variant.
     */
    val action: Function<*>
    val changed: Int

    /**
     * This general form serves variants 0 and 1, which both take a Function0 action; variant is
     * stored exactly as passed.
     */
    constructor(subject: Any, flag: Boolean, extra: Any, action: Function0<*>, changed: Int, variant: Int) {
        this.variant = variant
        this.subject = subject
        this.flag = flag
        this.extra = extra
        this.action = action
        this.changed = changed
    }

    /**
     * Fixes variant at 3, so invoke takes its else branch and calls SheetSwitch with title,
     * subtitle, flag and action.
     */
    constructor(title: String, subtitle: String, flag: Boolean, action: Function1<*, *>, changed: Int) {
        this.variant = 3
        this.subject = title
        this.extra = subtitle
        this.flag = flag
        this.action = action
        this.changed = changed
    }

    /**
     * Fixes variant at 2 and keeps the composable content in extra for IconSpot.
     */
    constructor(label: String, flag: Boolean, action: Function0<*>, content: ComposableLambdaImpl, changed: Int) {
        this.variant = 2
        this.subject = label
        this.flag = flag
        this.action = action
        this.extra = content
        this.changed = changed
    }

    override fun invoke(composer: Composer, flags: Int) {
        when (variant) {
            0 -> {
                val impl = composer as ComposerImpl
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                val vector = extra as ImageVector
                val onClick = action as Function0<Unit>
                SwipeButton(subject as String, flag, vector, onClick, impl, updateChangedFlags)
            }

            1 -> {
                val impl = composer as ComposerImpl
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                // Here extra is the Function1 and action is the Function0, the reverse of the
                // switch branch, where action is the Function1.
                BottomBar(
                    subject as PlayerHub.Ui, flag, extra as Function1<Any?, Unit>, action as Function0<Unit>, impl,
                    updateChangedFlags
                )
            }

            2 -> {
                val impl = composer as ComposerImpl
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                val content = extra as ComposableLambdaImpl
                IconSpot(subject as String, flag, action as Function0<Unit>, content, impl, updateChangedFlags)
            }

            else -> {
                val impl = composer as ComposerImpl
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                SheetSwitch(
                    subject as String, extra as String, flag, action as Function1<Any?, Unit>, impl,
                    updateChangedFlags
                )
            }
        }
    }
}
