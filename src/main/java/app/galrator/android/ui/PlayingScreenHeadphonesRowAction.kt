/*
 * Packs two unrelated zero-argument actions into one function object, chosen by a kind tag that
 * each secondary constructor fixes. invoke casts the three untyped fields back according to that
 * tag, so each constructor's argument order must match the casts there.
 */
package app.galrator.android.ui

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.NodeCoordinator

import app.galrator.android.play.Headphones

/**
 * Any kind other than 0 takes the bounds path, so a primary-constructor call must pair its kind
 * with fields of the matching types or the casts throw.
 */
private class PlayingScreenHeadphonesRowAction(
    private val kind: Int,
    private val ctx: Any?, // `Context` or `node: BringIntoViewResponderNode`
    private val state: Any?, // `state: Headphones.State` or `coordinator: NodeCoordinator`
    private val ask: Any?, // permission launcher or `otherBounds: () -> Rect?`
) : () -> Any? {

    constructor(ctx: Context, state: Headphones.State, ask: ManagedActivityResultLauncher<String, Boolean>) :
        this(0, ctx, state, ask)

    constructor(node: BringIntoViewResponderNode, coordinator: NodeCoordinator, function: () -> Rect?) :
        this(1, node, coordinator, function)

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
        // Local bounds of the coordinator within the node
        else -> { val node  = ctx  as BringIntoViewResponderNode
                  val other = this.state as NodeCoordinator
                  val otherBounds = this.ask as () -> Rect?
                  node.localRect(other, otherBounds)
            }
    }
}
