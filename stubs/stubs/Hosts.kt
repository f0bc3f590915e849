/*
 * Stand-in plumbing, not app code: routes the app's fixed URLs for named hosts (https or http) to
 * stand-in servers on this machine (127.0.0.1), so that the app's URLs stay as written. Tests and
 * the start command install it; the routes live in JVM-wide system properties because every
 * Robolectric sandbox loads this class anew while the URL handler factory is set once per JVM.
 */
package stubs

import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object Hosts {
    private const val PREFIX = "stubs.route."

    /** Sends every request for [host] to 127.0.0.1:[port] (same path and query). */
    fun route(host: String, port: Int) {
        install()
        System.setProperty(PREFIX + host, port.toString())
    }

    /** The port that [host] is routed to, or null. */
    fun portOf(host: String): Int? = System.getProperty(PREFIX + host)?.toIntOrNull()

    private fun install() {
        synchronized(System.getProperties()) {
            if (System.getProperty(PREFIX + "installed") != null) return
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol == "http" || protocol == "https") Routing(protocol) else null
            }
            System.setProperty(PREFIX + "installed", "true")
        }
    }

    private fun plain(protocol: String): URLStreamHandler =
        Class.forName("sun.net.www.protocol.$protocol.Handler").getDeclaredConstructor().newInstance() as URLStreamHandler

    private class Routing(protocol: String) : URLStreamHandler() {
        private val own = plain(protocol)
        private val http = plain("http")

        override fun openConnection(u: URL): URLConnection = openConnection(u, Proxy.NO_PROXY)

        override fun openConnection(u: URL, p: Proxy?): URLConnection {
            val port = portOf(u.host) ?: return URL(null, u.toString(), own).openConnection()
            return URL(null, "http://127.0.0.1:$port${u.file}", http).openConnection()
        }
    }
}
