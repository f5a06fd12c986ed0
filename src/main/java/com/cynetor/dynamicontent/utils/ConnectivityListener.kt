package com.cynetor.dynamicontent.utils

/**
 * An interface that allows for callbacks whenever the user is online/offline
 */
interface ConnectivityListener {
    /**
     * Callback that allows the listener to handle [Connectivity] cases to show/hide internet error cases
     */
    fun onCheckedConnectivity(isOnline: Boolean)
}
