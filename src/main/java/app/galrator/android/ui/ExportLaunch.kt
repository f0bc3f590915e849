/*
 * Starts an activity-result launch with either no input or a suggested export file name, localized
 * at the moment of the call.
 */
package app.galrator.android.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import app.galrator.android.Words
import app.kompakt.podcasts.R

/** Kind 0 launches without input; any other kind launches with the export file name. */
class ExportLaunch(
    val launcher: ManagedActivityResultLauncher<String?, *>,
    val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> launcher.launch(null)
            else -> {
                val args = arrayOf<Any?>()
                val resources = Words.resources
                // Without loaded resources, the name comes from the built-in English table. The
                // resource id maps to a key through names, the key maps to a template through
                // strings, and the template is formatted with no arguments.
                val fileName = if (resources == null) {
                    Words.English.format(args, Words.English.strings[Words.English.names[R.string.settings_export_file]] ?: "")
                } else {
                    resources.getString(R.string.settings_export_file)
                }
                launcher.launch(fileName)
            }
        }
    }
}
