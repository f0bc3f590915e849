/*
 * Supplies two prebuilt composable lambdas, both backed by numbered instances of the lambda_3$1
 * holder. The two are created together on first access to the object.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable

object ComposableSingletonsEpisodeSearch {
    @JvmField
    val lambda_1: @Composable () -> Unit = { CommonLambda3.INSTANCE4(Unit) }
    @JvmField
    val lambda_2: @Composable () -> Unit = { CommonLambda3.INSTANCE5(Unit) }
}
