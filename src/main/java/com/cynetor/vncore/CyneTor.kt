package com.cynetor.vncore

/**
 * Intent extra key for an incoming message payload.
 */
private const val EXTRA_FCM_MESSAGE = "fcm_message"

private const val NOTIFICATION_ID = 1
private const val NOTIFICATION_CHANNEL_ID = "channelID"
private const val NOTIFICATION_CHANNEL_DEFAULT = "Default"

private val TAG = "CyneTor"
