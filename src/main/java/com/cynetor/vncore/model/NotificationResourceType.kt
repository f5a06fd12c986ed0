/*
 * Defines the known resource strings and reads a notification's resource, falling back to UNKNOWN.
 */
package com.cynetor.vncore.model

/*
 *  Known values of notification resources.
 */
const val UNKNOWN = "unknown"
const val ORDERS = "orders"
const val USER = "user"
const val LOYALTY = "loyalty"
const val MPLACE_GLOBAL_ITEM_INVENTORY_UPDATE = "mplace_global_item_inventory_update"

private const val TAG = "VNNotification"
/**
 * A null notification, null state or null resource all yield "unknown".
 */
fun Notification?.resourceType(): @NotificationResource String {
    return this?.state?.resource ?: UNKNOWN
}
