/*
 * Holds the app-wide Wi-Fi flag that Compose UI observes and network callbacks update by posting
 * work to the main handler.
 */
package app.galrator.android.feeds

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Tracks whether an unmetered network (effectively Wi-Fi) is available.
 */
object Connection {
/**
 * Compose-observable flag. Initialised assuming we're on Wi-Fi until the
 * first network callback reports otherwise.
 */
var wifi by mutableStateOf(true)
	/**
	 * Writes stay module-internal; other code can only read.
	 */
	internal set

// Main-thread handler through which network callbacks post their state updates.
internal val main = Handler(Looper.getMainLooper())
}
