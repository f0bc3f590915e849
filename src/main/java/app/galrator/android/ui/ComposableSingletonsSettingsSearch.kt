/*
 * Keeps one shared composable wrapper around SnipsScreenLambda1.instance7, created once on first
 * access.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$SettingsSearchKt` {
    @JvmField val lambda_1 = ComposableLambdaImpl(SnipsScreenLambda1.instance7, false, 948806418)
}
