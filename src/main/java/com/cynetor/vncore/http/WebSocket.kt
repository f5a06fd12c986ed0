package com.cynetor.vncore.http

import android.content.Context

import java.net.URI
import java.nio.ByteBuffer

import org.java_websocket.client.WebSocketClient
import org.java_websocket.enums.ReadyState
import org.java_websocket.handshake.ServerHandshake

/**
 * The SDK's notification socket. It hands on to Java-WebSocket's client and reports to the
 * listener on the client's thread. A closed client cannot open again, so each connect() after the
 * first opens a fresh one. The address is a service base URL, so http(s) is opened as ws(s).
 */
class WebSocket(private val uri: URI, private val listener: Listener, private val headers: Map<String, String>?) {

    private var client: WebSocketClient? = null

    /**
     * Prepares the client; connect() opens it.
     */
    fun initialize(context: Context) {
        client = newClient()
    }

    fun connect() {
        // A client that has started or closed is never reused; only one still in NOT_YET_CONNECTED
        // is opened, otherwise a new one replaces it.
        val current = client?.takeIf { it.readyState == ReadyState.NOT_YET_CONNECTED } ?: newClient()
        client = current
        current.connect()
    }

    fun send(message: String) {
        // Does nothing before initialize() or connect() has made a client.
        client?.send(message)
    }

    /**
     * Only a leading "http" is replaced, so https becomes wss and http becomes ws; null headers
     * are sent as none.
     */
    private fun newClient(): WebSocketClient = object : WebSocketClient(URI.create(uri.toString().replaceFirst(Regex("^http"), "ws")), headers ?: emptyMap()) {
        override fun onOpen(handshake: ServerHandshake?) = listener.onConnect()
        override fun onMessage(message: String) = listener.onMessage(message)
        override fun onMessage(bytes: ByteBuffer) {
            val data = ByteArray(bytes.remaining())
            bytes.get(data)
            listener.onMessage(data)
        }
        // A null close reason reaches the listener as an empty string.
        override fun onClose(code: Int, reason: String?, remote: Boolean) = listener.onDisconnect(code, reason ?: "")
        override fun onError(ex: Exception) = listener.onError(ex)
    }

    interface Listener {
        fun onConnect()
        fun onMessage(message: String)
        fun onMessage(data: ByteArray)
        fun onDisconnect(code: Int, reason: String)
        fun onError(ex: Exception)
        fun onSuccessfulDisconnect()
        fun onUnsuccessfullDisconnect(ex: Exception)
    }
}
