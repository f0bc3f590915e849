/*
 * The Wi-Fi flag that Wi-Fi-only refreshes and downloads wait on: network callbacks set it on the
 * main thread, and coming back onto Wi-Fi calls the app back once.
 */
package app.galrator.android.feeds

import android.app.Application
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectionTest {

    @Test
    fun onlyAnUnmeteredNetworkCountsAsWifiAndComingBackOntoItCallsBackOnce() {
        var back = 0
        // The callback counts how often the watch reports coming back onto Wi-Fi.
        val watch = ConnectionWatchNetworkCallback { back++ }
        // Every report is about this one network, so each change is to the same connection.
        val network = ShadowNetwork.newInstance(1)
        fun report(vararg capabilities: Int): Boolean {
            val caps = ShadowNetworkCapabilities.newInstance()
            // The capabilities are cleared first, so each report carries exactly the flags passed
            // in.
            Shadow.extract<ShadowNetworkCapabilities>(caps).apply { clearCapabilities(); capabilities.forEach { addCapability(it) } }
            watch.onCapabilitiesChanged(network, caps)
            // Idling the main looper runs the posted update before Connection.wifi is read.
            shadowOf(Looper.getMainLooper()).idle()
            return Connection.wifi
        }
        // Internet without NOT_METERED is a metered network, so it does not count as Wi-Fi.
        assertEquals(false, report(NET_CAPABILITY_INTERNET))
        assertEquals(true, report(NET_CAPABILITY_INTERNET, NET_CAPABILITY_NOT_METERED))
        // A second unmetered report changes nothing, so `back` stays at 1.
        assertEquals(true, report(NET_CAPABILITY_INTERNET, NET_CAPABILITY_NOT_METERED))
        assertEquals(1, back)
        // Losing the network clears the flag.
        watch.onLost(network)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, Connection.wifi)
    }
}
