/*
 * Provides two untracked composable lambdas built from consecutive lambda_3$1 instances, six and
 * seven. They are stored as static fields so they can be reused across recompositions.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$InstructionsScreenKt` {
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$6`, false, 1872720024)
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$7`, false, 64911601)
}
