/*
 * Handles the Uri returned by a document picker. Kind 0 launches an OPML import into scope, and
 * any other kind exports the library's shows. A null Uri does nothing.
 */
package app.galrator.android.ui

import android.content.Context
import android.net.Uri
import app.galrator.android.GalratorApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SettingsUriCallback(
    private val scope: CoroutineScope,
    private val context: Context,
    private val kind: Int,
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        when (kind) {
            0 -> {
                uri?.let {
                    scope.launch { AddOpmlImport(context, it).run() }
                }
            }

            else -> {
                uri?.let {
                    // The title and feedUrl pairs are read before launching, so the export writes
                    // the shows as they were when the callback ran.
                    val list = GalratorApp.lib.shows()
                        .map { p -> p.title to p.feedUrl }
                    scope.launch { ExportShowsAction(context, it, list).run() }
                }
            }
        }
    }
}
