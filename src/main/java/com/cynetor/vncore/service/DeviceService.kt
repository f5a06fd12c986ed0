/*
 * Posts the device as JSON to the user host's devices endpoint on an IO coroutine. It resolves to
 * the device the server returns, or throws when the status is 400 or above.
 */
package com.cynetor.vncore.service

import android.content.Context

import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.http.APPLICATION_JSON
import com.cynetor.vncore.http.HttpClient
import com.cynetor.vncore.http.HttpMethod
import com.cynetor.vncore.http.HttpRequest
import com.cynetor.vncore.model.Device
import com.cynetor.vncore.serialization.JsonSerializer

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Registers the user's device and its push token.
 */
private const val DEVICES_ENDPOINT = "api/v1/devices"

/**
 * Facade for device registration, on the configured user host.
 */
class DeviceService(context: Context) : HttpClient(context) {

    /**
     * Read once, when the service is built, so a later change to CyneTor.environment is not seen
     * by this instance.
     */
    private val environment = CyneTor.environment

    fun registerDevice(device: Device): Deferred<Device?> = GlobalScope.async(Dispatchers.IO) {
        val body = JsonSerializer.stringifyToBytes(device, Device.serializer())
        val request = HttpRequest(context, environment?.serviceBaseUrls?.userHost + DEVICES_ENDPOINT, HttpMethod.POST, APPLICATION_JSON, environment?.authProvider, body)
        val response = call(request, Device.serializer())

        // A status of 400 or more becomes an exception carrying the server's message. With no
        // error message the exception's message is null.
        if (response.responseCode >= 400) throw Exception(response.error?.errorMessage)
        response.result
    }
}
