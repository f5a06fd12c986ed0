package com.cynetor.dynamicontent.utils

/**
 * Null implementation of the [ConnectivityListener] so we can instantiate it
 * but ignore it
 */
class NullListener : ConnectivityListener {
    /**
     * Does nothing on purpose, so the listener can always be called without a null check.
     */
    override fun onCheckedConnectivity(isOnline: Boolean) {}
}
