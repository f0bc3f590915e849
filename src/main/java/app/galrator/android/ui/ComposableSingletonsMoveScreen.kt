/*
 * Builds four composable lambdas from lambda_3$1 instances eight through eleven, each paired with
 * its own key. All four are created in one pass when the object initializes, so reading any one
 * field constructs the rest as well.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$MoveScreenKt` {
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$8`, false, 1189457160)
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$9`, false, 1816026762)
    @JvmField
    val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$10`, false, 234377913)
    @JvmField
    val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$11`, false, -730358730)
}
