package com.cynetor.vncore.protocol

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * An analytics package configured through CyneTor.configureAnalytics.
 */
interface AnalyticsInterface {
    /**
     * The implementing class's full name; CyneTor finds a given package by it.
     */
    fun className(): String

    /**
     * Returns true when the message was consumed.
     */
    fun onHandleIntent(context: Context, intent: Intent?, extras: Bundle?): Boolean

    /**
     * token is the push registration token handed on to this package.
     */
    fun registerPush(token: String)

    /**
     * userId may be null.
     */
    fun trackUserId(userId: String?)
}
