/*
 * The app's version name, as the About page shows it.
 */
package app.galrator.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** The installed package's version name, or "" when the package manager has none. */
@Composable
fun appVersion(): String {
    val context = LocalContext.current
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
