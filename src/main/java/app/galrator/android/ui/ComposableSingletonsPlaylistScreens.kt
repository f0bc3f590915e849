package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

/**
 * Supplies five composable lambdas, all built eagerly with the object. Four come from consecutive
 * lambda_3$1 instances sixteen through nineteen, and one comes from lambda_1$1 instance eighteen.
 */
object `ComposableSingletons$PlaylistScreensKt` {
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$16`, false, -1977526799)
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$17`, false, -2108187760)
    @JvmField
    val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$18`, false, 447515775)
    /**
     * This is the only lambda_1$1 block in this object. Its key is a literal, not a value derived
     * from its position, so reordering the fields does not change any wrapper's identity.
     */
    @JvmField
    val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$18`, false, -54080639)
    @JvmField
    val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$19`, false, 1401523247)
}
