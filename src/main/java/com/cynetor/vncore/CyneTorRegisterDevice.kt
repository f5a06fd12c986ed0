package com.cynetor.vncore

import android.content.Context

import com.cynetor.vncore.model.Device
import com.cynetor.vncore.service.DeviceService

/**
 * Registers the device with the backend first and only then registers the push token; if the
 * network call throws, push registration is skipped.
 */
suspend fun registerDeviceAndPush(
    context: Context,
    device: Device,
    token: String
) {
    val deviceService = DeviceService(context)

    // Ensure the network call completes
    deviceService.registerDevice(device).await()

    // After network call completes, register for push notifications
    CyneTor.localyticsInterface?.registerPush(token)

}
