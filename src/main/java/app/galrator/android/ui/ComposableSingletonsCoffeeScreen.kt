/*
 * Holds three composable lambdas, each wrapping one fixed block instance from the shared holder
 * classes. All three are built together the first time the object is touched and are then read as
 * static fields.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$CoffeeScreenKt` {
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$1`, false, -705771106)
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$2`, false, 365776789)
    @JvmField
    val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$1`, false, -805844020)
}
