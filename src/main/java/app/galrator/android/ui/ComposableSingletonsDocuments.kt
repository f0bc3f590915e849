/*
 * Keeps three prebuilt composable lambdas whose blocks come from the lambda_1$1 holder, instances
 * ten through twelve. Their int keys differ from every other key in these objects, so each wrapper
 * keeps a distinct group.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$DocumentsKt` {
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$10`, false, 1793033442)
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$11`, false, 573084619)
    @JvmField
    val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$12`, false, -1392338817)
}
