/*
 * Timer task that reconnects the shared CyneTor web socket.
 */
package com.cynetor.vncore

import java.util.TimerTask

class ReconnectTask : TimerTask() {
    override fun run() {
        // Does nothing while no socket has been created.
        CyneTor.webSocket?.connect()
    }
}
