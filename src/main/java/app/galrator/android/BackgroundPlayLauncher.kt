/*
 * When invoked, this starts MainActivity in a new task, with an extra that asks it to open
 * background play.
 */
package app.galrator.android

import android.content.Context
import android.content.Intent

/** Opens the main activity with its background-play screen. */
class BackgroundPlayLauncher(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(context, MainActivity::class.java)
                .putExtra("open", "backgroundPlay")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
