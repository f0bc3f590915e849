/*
 * Turns connectivity callbacks into Wi-Fi updates: each event builds a ConnectionRunnable and
 * posts it to the main handler, so the flag changes only on the main thread, in arrival order.
 */
package app.galrator.android.feeds

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/** Watches network changes and keeps [Connection.wifi] in sync. */
class ConnectionWatchNetworkCallback(private val onWifi: () -> Unit) : ConnectivityManager.NetworkCallback() {

	override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
		// Counts as Wi-Fi only when the network both reaches the internet and is unmetered.
		val wifi = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
			caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
		Connection.main.post(ConnectionRunnable(wifi, onWifi))
	}

	override fun onLost(network: Network) {
		Connection.main.post(ConnectionRunnable(false, onWifi))
	}

}
