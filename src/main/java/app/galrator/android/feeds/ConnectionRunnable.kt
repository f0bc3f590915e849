/*
 * Applies one posted Wi-Fi state change on the main thread.
 */
package app.galrator.android.feeds

/**
 * Applies a new Wi-Fi state on the main thread and calls [onWifi] when the
 * device has just come back onto Wi-Fi.
 */
class ConnectionRunnable(private val wifi: Boolean, private val onWifi: () -> Unit) : Runnable {
	override fun run() {
		val wasWifi = Connection.wifi
		Connection.wifi = wifi
		// Fires only on a false-to-true change; repeated true reports stay silent.
		if (wifi && !wasWifi) onWifi()
	}
}
