/*
 * Callbacks the web ordering screens use to report cart changes, checkout steps, purchases, item
 * selections and user identity; the app supplies an implementation through
 * CyneTorWeb.configureAnalytics, which stores it.
 */
package com.cynetor.vnwebsdk.protocol

/**
 * What the web ordering pages report to the app's analytics.
 */
interface VNAnalyticsInterface {
    fun trackAddItemToCart(itemId: String, itemName: String, itemCategory: String, variant: String, price: Double, quantity: Long)

    fun trackBeginCheckout()

    fun trackCheckoutProgress(orderId: String, state: String)

    /**
     * Quantity here is an Int, while the cart methods take a Long.
     */
    fun trackCompletedPurchase(orderId: String, quantity: Int, discount: Double, tips: Double, tax: Double, total: Double, paymentTypes: String)

    fun trackMenuItemSelection(itemId: String, itemName: String, itemCategory: String, variant: String, price: Double)

    fun trackRemoveItemFromCart(itemId: String, itemName: String, itemCategory: String, variant: String, price: Double, quantity: Long)

    fun trackRvcSelection(itemId: String, itemName: String, itemCategory: String)

    fun trackUserAffiliations(affiliations: List<String>)

    fun trackUserId(id: String, email: String?, name: String?)
}
