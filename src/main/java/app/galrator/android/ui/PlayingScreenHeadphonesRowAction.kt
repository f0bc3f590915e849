/*
 * The headphones row's tap as a zero-argument action. The kind tag is fixed by the secondary
 * constructor; invoke casts the three untyped fields back according to it. (Its other kind, a copy
 * of a Compose library internal that measured bounds for bring-into-view, is left out.)
 */
package app.galrator.android.ui

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher

import app.galrator.android.play.Headphones
import app.galrator.android.play.canRead
import app.galrator.android.play.open

/**
 * A primary-constructor call must pair its kind with fields of the matching types or the casts
 * throw.
 */
internal class PlayingScreenHeadphonesRowAction(
    private val kind: Int,
    private val ctx: Any?, // `Context`
    private val state: Any?, // `state: Headphones.State`
    private val ask: Any?, // permission launcher
) : () -> Any? {

    constructor(ctx: Context, state: Headphones.State, ask: ManagedActivityResultLauncher<String, Boolean>) :
        this(0, ctx, state, ask)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        // Opens the headphones when allowed, otherwise asks for the Bluetooth permission
        0 -> { val ctx = this.ctx as Context; val state = this.state as Headphones.State; val ask = this.ask as ManagedActivityResultLauncher<String, Boolean>
               // launch only starts the permission request and returns at once, so opening the
               // headphones needs a later invocation after the grant.
               if (ctx.canRead()) ctx.open(state.address)
               else                ask.launch(BLUETOOTH_CONNECT)
               // Unit gives this branch a value, so both branches fit the Any? result.
               Unit
            }
        else -> Unit
    }
}
