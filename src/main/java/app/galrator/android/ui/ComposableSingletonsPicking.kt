/*
 * Keeps two composable lambdas that mix the two shared holder classes: one from lambda_1$1 and one
 * from lambda_3$1, each with its own key.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$PickingKt` {
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$14`, false, -321955231)
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$12`, false, 1787727708)
}
