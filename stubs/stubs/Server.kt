/*
 * Stand-in plumbing, not app code: a small HTTP server on 127.0.0.1 (a free port) for a stand-in,
 * with helpers to read a request and answer it. Each stand-in builds on it and routes the hosts it
 * stands for through [Hosts].
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors

open class Server(vararg hosts: String) : AutoCloseable {
    val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub").apply { isDaemon = true } }
        start()
    }
    val port: Int get() = http.address.port
    /** Base URL of this server on this machine. */
    val base: String get() = "http://127.0.0.1:$port"

    init {
        for (host in hosts) Hosts.route(host, port)
    }

    /** Answers requests under [path] with [handle]; an exception becomes a 500. */
    fun on(path: String, handle: (HttpExchange) -> Unit) {
        http.createContext(path) { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                runCatching { reply(ex, 500, e.toString()) }
            } finally {
                ex.close()
            }
        }
    }

    override fun close() = http.stop(0)

    companion object {
        fun body(ex: HttpExchange): ByteArray = ex.requestBody.readBytes()

        fun reply(ex: HttpExchange, status: Int, body: ByteArray, type: String = "application/json") {
            ex.responseHeaders.set("Content-Type", type)
            ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
        }

        fun reply(ex: HttpExchange, status: Int, text: String, type: String = "application/json") =
            reply(ex, status, text.toByteArray(), type)

        /** The query string's parameters, decoded. */
        fun query(ex: HttpExchange): Map<String, String> =
            (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                val (k, v) = (it.split('=', limit = 2) + "").take(2)
                java.net.URLDecoder.decode(k, "UTF-8") to java.net.URLDecoder.decode(v, "UTF-8")
            }
    }
}
