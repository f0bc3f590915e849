/*
 * Passes the hidden explicit count and navigation straight through to ExplicitHiddenRow.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import app.galrator.android.Nav

/** List item telling how many explicit episodes are hidden. */
@Composable
internal fun ExplicitHiddenItem(hiddenExplicit: Int, nav: Nav) {
    ExplicitHiddenRow(hiddenExplicit, nav)
}
