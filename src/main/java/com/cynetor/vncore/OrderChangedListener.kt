package com.cynetor.vncore

/**
 * Listener for order change notifications
 */
interface OrderChangedListener {
    /**
     * Called with the UUID of the order whose state changed.
     */
    fun onOrderChanged(orderUUID: String)
}
