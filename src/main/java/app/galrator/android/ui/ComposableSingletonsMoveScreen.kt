/*
 * The four button labels of the move pages, from CommonLambda3 instances eight through eleven:
 * try again, start without moving, open the new app, remove this app.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

object ComposableSingletonsMoveScreen {
    @JvmField
    val lambda_1: @Composable () -> Unit = { CommonLambda3.INSTANCE8(Unit) }
    @JvmField
    val lambda_2: @Composable () -> Unit = { CommonLambda3.INSTANCE9(Unit) }
    @JvmField
    val lambda_3: @Composable () -> Unit = { CommonLambda3.INSTANCE10(Unit) }
    @JvmField
    val lambda_4: @Composable () -> Unit = { CommonLambda3.INSTANCE11(Unit) }
}
