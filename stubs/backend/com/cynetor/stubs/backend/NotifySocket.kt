/*
 * Stand-in for the backend's notify socket, which cannot be had here: a web socket server
 * (Java-WebSocket) on a loopback port that Backend starts and stops with itself. A client names
 * itself with a "ClientId=<user UUID>" line; push() sends a notification to that client when a
 * test or run asks, and drop() closes its connection as a lost network would.
 */
package com.cynetor.stubs.backend

import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.java_websocket.WebSocket
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class NotifySocket : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {

    private val started = CountDownLatch(1)
    private val clients = ConcurrentHashMap<String, WebSocket>()

    /** Every ClientId received, in order: a client that reconnects shows up again. */
    val clientIds: MutableList<String> = CopyOnWriteArrayList()

    /** The address as a service base URL; the SDK appends "ws". */
    val url: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:$port/"

    fun startAndWait() {
        isReuseAddr = true
        start()
        check(started.await(10, TimeUnit.SECONDS)) { "Notify socket did not start" }
    }

    /** Sends a notification (JSON text) to the named client; false when it is not connected. */
    fun push(clientId: String, notification: String): Boolean {
        val connection = clients[clientId]?.takeIf { it.isOpen } ?: return false
        connection.send(notification)
        return true
    }

    /** Closes the named client's connection; false when it is not connected. */
    fun drop(clientId: String): Boolean {
        val connection = clients.remove(clientId) ?: return false
        connection.close(CloseFrame.GOING_AWAY, "dropped")
        return true
    }

    override fun onStart() = started.countDown()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}

    override fun onMessage(conn: WebSocket, message: String) {
        if (message.startsWith("ClientId=")) {
            val clientId = message.removePrefix("ClientId=")
            clients[clientId] = conn
            clientIds += clientId
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        clients.values.remove(conn)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {}
}
