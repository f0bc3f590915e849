/*
 * Holds four shared composable wrappers, created together on first access, over SnipsScreenLambda1
 * instances 8 to 10 and SnipsScreenLambda2.instance24, each exposed as a static field.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$SnipToolScreensKt` {
    @JvmField val lambda_3 = ComposableLambdaImpl(SnipsScreenLambda1.instance8, false, 1433890773)
    @JvmField val lambda_4 = ComposableLambdaImpl(SnipsScreenLambda2.instance24, false, -1776689402)
    @JvmField val lambda_5 = ComposableLambdaImpl(SnipsScreenLambda1.instance9, false, -1606864784)
    @JvmField val lambda_6 = ComposableLambdaImpl(SnipsScreenLambda1.instance10, false, 1000725975)
}
