/*
 * Holds two composable wrappers for the snips screen, built once: one around the snips_none note
 * body and one around SnipsScreenLambda2's instance.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

public object SnipsScreenSingletons {
  @JvmField public val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda1.INSTANCE, false, -1846308963)

  @JvmField public val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda2.INSTANCE, false, 1795277611)
}
