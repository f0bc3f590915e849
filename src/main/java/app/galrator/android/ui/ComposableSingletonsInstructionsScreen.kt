/*
 * Provides two composable lambdas built from consecutive lambda_3$1 instances, six and seven: the
 * Done and Clear button labels of the instructions screen. They are stored as static fields so
 * they can be reused across recompositions.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ComposableSingletonsInstructionsScreen {
    @JvmField
    val lambda_1: @Composable RowScope.() -> Unit = { CommonLambda3.INSTANCE6(Unit) }
    @JvmField
    val lambda_2: @Composable RowScope.() -> Unit = { CommonLambda3.INSTANCE7(Unit) }
}
