/*
 * Wraps the snip edit screen's four arguments in a composable function object, so invoking it
 * draws SnipEditScreen with them.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import app.galrator.android.Nav

class SnipEditScreenRecompose(
    private val nav: Nav,
    private val episodeId: String,
    private val at: Double,
    private val snipId: String?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SnipEditScreen(this.nav, this.episodeId, this.at, this.snipId)
    }
}
