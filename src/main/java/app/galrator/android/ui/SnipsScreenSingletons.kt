/*
 * Holds two composable wrappers for the snips screen, built once: one around the snips_none note
 * body and one around SnipsScreenLambda2's instance.
 */
package app.galrator.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

public object SnipsScreenSingletons {
  @JvmField public val lambda_1: @Composable LazyItemScope.() -> Unit = { SnipsScreenLambda1.INSTANCE(this) }

  // Draws nothing, as SnipsScreenLambda2's branch 0 (that class waits out of the build).
  @JvmField public val lambda_2: @Composable () -> Unit = {}
}
