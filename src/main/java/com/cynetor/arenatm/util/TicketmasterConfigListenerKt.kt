@file:JvmName("TicketmasterConfigListenerKt")

package com.cynetor.arenatm.util

/**
 * Nothing in this file reads TAG.
 */
private const val TAG = "TicketmasterConfigListener"
