/*
 * Holds a single prebuilt composable lambda around instance thirteen of the lambda_1$1 holder.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$FeedbackKt` {
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$13`, false, -1562705114)
}
