/*
 * Sends cart, menu, checkout and affiliation events to two places: a Localytics event and a
 * Firebase Crashlytics custom key. Most methods build a map of string parameters keyed by the
 * file-level constants and pass it to Localytics. They then store the map's toString() under a
 * Crashlytics key. The class holds no state. A Crashlytics custom key keeps only its latest value,
 * so methods that share KEY_TRACK_CHECKOUT or KEY_TRACK_SELECTION overwrite each other's entries.
 */
package com.cynetor.arena_android.helpers

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.localytics.android.Localytics

// Keys and parameter names for analytics events
private const val KEY_TRACK_ADD_ITEM = "addItemToCart"
private const val KEY_TRACK_REMOVE_ITEM = "trackRemoveItemFromCart"
private const val KEY_TRACK_CHECKOUT = "trackCheckout"
private const val KEY_TRACK_SELECTION = "trackMenuItemSelection"
private const val KEY_TRACK_AFFILIATIONS = "trackUserAffiliations"

private const val BEGIN_CHECKOUT = "beginCheckout"
private const val ITEM_ID = "itemID"
private const val ITEM_NAME = "itemName"
private const val ITEM_CATEGORY = "itemCategory"
private const val VARIANT = "variant"
private const val PRICE = "price"
private const val QUANTITY = "quantity"
private const val STATE = "state"

private const val ORDER_ID = "orderID"
private const val DISCOUNT = "discount"
private const val TIP = "tip"
private const val TAX = "tax"
private const val TOTAL = "total"
private const val PAYMENT_TYPES = "paymentTypes"

/**
 *
 * Sends user events to analytics
 *
 */
class VNAnalyticsLogger {
    // Cart
    fun logTrackAddItemToCart(itemId: String, itemName: String, itemCategory: String, variant: String, price: Double, quantity: Long) {
        // mapOf infers Map<String, String> here, which is why the numbers are turned into text,
        // e.g. a price of 4.5 becomes "4.5".
        val data = mapOf(
            ITEM_ID to itemId,
            ITEM_NAME to itemName,
            ITEM_CATEGORY to itemCategory,
            VARIANT to variant,
            PRICE to price.toString(),
            QUANTITY to quantity.toString()
        )
        // Localytics gets the price as a Long through toLong(), which drops the fraction: 4.99 is
        // sent as 4, while the map still carries "4.99".
        Localytics.tagAddedToCart(itemName, itemId, itemCategory, price.toLong(), data)
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_TRACK_ADD_ITEM, data.toString())
    }

    fun logTrackRemoveItemFromCart(itemId: String, itemName: String, itemCategory: String, variant: String, price: Double, quantity: Long) {
        val data = mapOf(
            ITEM_ID to itemId,
            ITEM_NAME to itemName,
            ITEM_CATEGORY to itemCategory,
            VARIANT to variant,
            PRICE to price.toString(),
            QUANTITY to quantity.toString()
        )
        Localytics.tagEvent(KEY_TRACK_REMOVE_ITEM, data)
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_TRACK_REMOVE_ITEM, data.toString())
    }

    fun logTrackBeginCheckout() {
        // All three arguments are null, so this event records only that checkout began, with no
        // further details.
        Localytics.tagStartedCheckout(null, null, null)
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_TRACK_CHECKOUT, BEGIN_CHECKOUT)
    }

    // Menu
    fun logTrackMenuItemSelection(itemId: String, itemName: String, itemCategory: String, variant: String, price: Double) {
        val data = mapOf(
                ITEM_ID to itemId,
                ITEM_NAME to itemName,
                ITEM_CATEGORY to itemCategory,
                VARIANT to variant,
                PRICE to price.toString()
        )
        Localytics.tagEvent(KEY_TRACK_SELECTION, data)
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_TRACK_SELECTION, data.toString())
    }

    // Order
    fun logTrackCheckoutProgress(orderId: String, state: String) {
        val data = mapOf(
            ORDER_ID to orderId,
            STATE to state
        )
        // Shares KEY_TRACK_CHECKOUT with logTrackBeginCheckout and logTrackCompletedPurchase, so
        // the Crashlytics key shows whichever of the three ran last.
        Localytics.tagEvent(KEY_TRACK_CHECKOUT, data)
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_TRACK_CHECKOUT, data.toString())
    }

    fun logTrackCompletedPurchase(orderId: String, quantity: Int, discount: Double, tips: Double, tax: Double, total: Double, paymentTypes: String) {
        val data = mapOf(
            ORDER_ID to orderId,
            QUANTITY to quantity.toString(),
            DISCOUNT to discount.toString(),
            TIP to tips.toString(),
            TAX to tax.toString(),
            TOTAL to total.toString(),
            PAYMENT_TYPES to paymentTypes
        )
        // The total also goes through toLong(), so 23.75 is sent as 23 while the map keeps
        // "23.75".
        Localytics.tagCompletedCheckout(total.toLong(), quantity.toLong(), data)
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_TRACK_CHECKOUT, data.toString())
    }

    // RVC Menu
    fun logTrackRvcSelection(itemId: String, itemName: String, itemCategory: String) {
        val data = mapOf(
            ITEM_ID to itemId,
            ITEM_NAME to itemName,
            ITEM_CATEGORY to itemCategory
        )
        // Uses the same event name and Crashlytics key as logTrackMenuItemSelection but has no
        // variant or price, so the two kinds of selection differ only in which parameters are
        // present.
        Localytics.tagEvent(KEY_TRACK_SELECTION, data)
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_TRACK_SELECTION, data.toString())
    }

    // Misc
    fun logTrackUserAffiliations(affiliations: List<String>) {
        // Each affiliation is both key and value, and toMap keeps one entry per distinct string.
        // For example, ["a", "a", "b"] gives two entries, and an empty list sends an event with no
        // attributes.
        val data = (affiliations.map { aff ->
            aff to aff
        }).toMap()
        Localytics.tagEvent(KEY_TRACK_AFFILIATIONS, data)
        // Crashlytics receives the original list with any duplicates, not the deduplicated map.
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_TRACK_AFFILIATIONS, affiliations.toString())
    }
}
