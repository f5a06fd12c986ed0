package com.cynetor.vncore.protocol

/**
 * Told the connection state on each CyneTor.checkIsConnected.
 */
interface ConnectivityInterface {
    /**
     * Called on every check, even when the state is unchanged.
     */
    fun onConnectivityChanged(isConnected: Boolean)
}
