/*
 * Re-runs one of eight composables with arguments it captured earlier, so that piece of UI can be
 * drawn again without its original caller. The invoke method receives a composer and picks a
 * target by classId. It then casts the three stored values to that target's parameter types and
 * passes them on with refreshed change flags. Instances share no state: each is fixed at
 * construction and can be invoked any number of times.
 */
package com.calralin.mmd

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.galrator.android.Nav
import app.galrator.android.model.Episode
import app.galrator.android.model.Podcast
import app.galrator.android.play.PlayerHub
import app.galrator.android.ui.AudioSheet
import app.galrator.android.ui.BackSlot
import app.galrator.android.ui.ModelPicker
import app.galrator.android.ui.PlayerTitles
import app.galrator.android.ui.PressIcon
import app.galrator.android.ui.RoundButton
import app.galrator.android.ui.ShowTile
import java.util.ArrayList

/**
 * Holds the changed bitmask and up to three arguments for one target. classId 0 to 6 select fixed
 * targets, and every other value, including negative ones, falls through to ModelPicker.
 */
@Suppress("UNCHECKED_CAST")
class ThemeMMDLambda(@JvmField val changed: Int, @JvmField val classId: Int, @JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?) : Function2<Any?, Any?, Any?> {
    /**
     * The composer must be a ComposerImpl, and the stored values must match the chosen target's
     * types, or a ClassCastException is thrown. force is never read, and the result is always
     * Unit.
     */
    override fun invoke(composer: Any?, force: Any?): Any? {
        val composerImpl = composer as ComposerImpl
        when (classId) {
            0 -> {
                // ORing with 1 sets the lowest changed bit, which Compose reads as forcing the
                // call. For example, changed = 6 becomes 7 before updateChangedFlags adjusts it.
                val flags = updateChangedFlags(changed or 1)
                ThemeMMD(first as ColorScheme, second as Typography, third as ComposableLambdaImpl, composerImpl, flags)
                return Unit
            }
            1 -> {
                val flags = updateChangedFlags(changed or 1)
                PressIcon(first as String, second as Function0<Unit>, third as ComposableLambdaImpl, composerImpl, flags)
                return Unit
            }
            2 -> {
                val flags = updateChangedFlags(changed or 1)
                RoundButton(first as String, second as Function0<Unit>, third as Function2<Any?, Any?, Any?>, composerImpl, flags)
                return Unit
            }
            3 -> {
                val flags = updateChangedFlags(changed or 1)
                BackSlot(first as String, second as Function0<Unit>, third as Modifier, composerImpl, flags)
                return Unit
            }
            4 -> {
                val flags = updateChangedFlags(changed or 1)
                ShowTile(first as Podcast, second as Nav, third as Modifier, composerImpl, flags)
                return Unit
            }
            5 -> {
                val flags = updateChangedFlags(changed or 1)
                PlayerTitles(first as String, second as String, third as Modifier, composerImpl, flags)
                return Unit
            }
            6 -> {
                val flags = updateChangedFlags(changed or 1)
                AudioSheet(first as PlayerHub.Ui, second as Episode, third as Podcast, composerImpl, flags)
                return Unit
            }
            else -> {
                val flags = updateChangedFlags(changed or 1)
                ModelPicker(first as ArrayList<Any?>, second as String, third as Function1<Any?, Any?>, composerImpl, flags)
                return Unit
            }
        }
    }
}
