package com.mivomex.kikoplay.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the stats server that receives the app's daily start-up report (StatsApi). It
 * answers every POST on 127.0.0.1 with 200 and records the body it got; point the app's
 * statsServerUrl setting at [url].
 */
class StatsStubServer {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val received = CopyOnWriteArrayList<String>()

    val reports: List<String> get() = received
    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/startup"

    fun start(): StatsStubServer {
        server.createContext("/") { exchange ->
            received += exchange.requestBody.readBytes().decodeToString()
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}
