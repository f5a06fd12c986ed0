/*
 * Parses a JSON string into a Notification and hands it to every subscribed handler whose
 * canHandleMessage accepts it, in subscription order.
 */
package com.cynetor.vncore.model

import android.util.Log
import com.cynetor.vncore.serialization.JsonSerializer
import com.cynetor.vncore.types.NotificationMessageHandler

private const val TAG = "MessageRouter"

class NotificationMessageRouter {

    private val handlers: MutableList<NotificationMessageHandler> = mutableListOf()

    fun routeMessage(message: String) {
        // If parsing throws IllegalArgumentException, the error is logged and the message is
        // dropped, so no handler runs.
        val notification = try {
            JsonSerializer.parse(message, Notification.serializer())
        } catch (exception: IllegalArgumentException) {
            Log.e(TAG, exception.localizedMessage, exception)
            return
        }

        if (notification == null) {
            Log.i(TAG, "Notification is null.")
            return
        }

        for (handler in handlers) {
            if (handler.canHandleMessage(notification)) {
                handler.handleMessage(notification)
            }
        }
    }

    fun subscribeListener(handler: NotificationMessageHandler) {
        // A handler already in the list (by equals) is not added again, so it never receives the
        // same notification twice.
        if (!this.handlers.contains(handler)) {
            this.handlers.add(handler)
        }
    }

    /**
     * Returns false when the handler was not subscribed.
     */
    fun unsubscribeListener(handler: NotificationMessageHandler): Boolean {
        return this.handlers.remove(handler)
    }
}
