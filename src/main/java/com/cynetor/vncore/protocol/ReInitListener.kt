package com.cynetor.vncore.protocol

/**
 * Told when the SDK is initialised again for another organization.
 */
interface ReInitListener {
    /**
     * Called when the SDK has been initialised again for another organization.
     */
    fun onReInit()
}
