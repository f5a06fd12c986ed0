/*
 * Declares a two-step contract: test whether a Notification fits, then handle it.
 */
package com.cynetor.vncore.types

import com.cynetor.vncore.model.Notification

interface NotificationMessageHandler {
    fun canHandleMessage(notification: Notification): Boolean
    fun handleMessage(notification: Notification)
}
