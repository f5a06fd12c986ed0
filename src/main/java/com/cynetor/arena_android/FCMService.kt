/*
 * Receives Firebase Cloud Messaging events. New tokens are only logged to Crashlytics, while each
 * incoming message is logged and its data map is passed to Localytics for handling.
 */
package com.cynetor.arena_android

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.localytics.android.Localytics
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

class FCMService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        CrashlyticsHelper.log("FCMService: onNewToken()")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        CrashlyticsHelper.log("FCMService: onMessageReceived()")
        Localytics.handleFirebaseMessage(message.data)
    }
}
