/*
 * Supplies two prebuilt composable lambdas, both backed by numbered instances of the lambda_3$1
 * holder. The two are created together on first access to the object.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$EpisodeSearchKt` {
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$4`, false, -637459647)
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$5`, false, -633749206)
}
