@file:JvmName("UtilsKt")

package com.cynetor.vncore.util

/**
 * Navigation key to pop a certain destination if needed
 */
const val NAV_POP_DEST_ID_KEY = "POP_NAV_ID"

/**
 * QR Order flow arg keys
 */
const val QR_PAYLOAD_KEY = "QR_PAYLOAD_KEY"
/**
 * These are argument keys for the QR order flow, read by whatever receives the navigation bundle.
 */
const val QR_ORDER_NUMBER_KEY = "QR_ORDER_NUMBER_KEY"
const val QR_TOTAL_KEY = "QR_TOTAL_KEY"

private const val TAG = "VNCoreUtils"
