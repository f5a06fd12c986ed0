/*
 * Declares a callback for order notifications that carry an optional order UUID.
 */
package com.cynetor.vncore

interface OrderNotificationListener {
    /**
     * Implementations must handle a null orderUUID, unlike OrderChangedListener.onOrderChanged.
     */
    fun onOrderNotification(orderUUID: String?)
}
