/*
 * Holds four shared composable wrappers, created together on first access, over SnipsScreenLambda1
 * instances 8 to 10 and the how-to-connect title, each exposed as a static field.
 */
package app.galrator.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.galrator.android.Words
import app.kompakt.podcasts.R

object ComposableSingletonsSnipToolScreens {
    @JvmField val lambda_3: @Composable RowScope.() -> Unit = { SnipsScreenLambda1.CONNECT_LABEL(this) }
    // The title SnipsScreenLambda2's branch 24 draws; that class waits out of the build.
    @JvmField val lambda_4: @Composable () -> Unit = { SectionTitle(Words.of(R.string.snips_how_to_connect)) }
    @JvmField val lambda_5: @Composable (Int) -> Unit = { SnipsScreenLambda1.STRING_NOTE(it) }
    @JvmField val lambda_6: @Composable RowScope.() -> Unit = { SnipsScreenLambda1.DISCONNECT_LABEL(this) }
}
