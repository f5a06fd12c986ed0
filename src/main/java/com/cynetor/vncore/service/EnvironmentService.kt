/*
 * Fetches the organization's environment with a GET signed by OAuth from the SDK key and secret.
 * This runs on an IO coroutine. Every failure is raised as an EnvironmentException: a missing
 * host, an error status, or an empty body.
 */
package com.cynetor.vncore.service

import android.content.Context

import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.http.APPLICATION_JSON
import com.cynetor.vncore.http.HttpClient
import com.cynetor.vncore.http.HttpMethod
import com.cynetor.vncore.http.HttpRequest
import com.cynetor.vncore.http.OAuth
import com.cynetor.vncore.model.Environment

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * The organization's environment (its OAuth consumer) for an SDK key, on the configured venue host.
 */
private const val ENVIRONMENT_ENDPOINT = "api/v1/environment"

/**
 * Fetches the environment with a request signed by the SDK key and secret.
 */
class EnvironmentService(context: Context) : HttpClient(context) {

    fun loadEnvironment(sdkKey: String, sdkSecret: String): Deferred<Environment> = GlobalScope.async(Dispatchers.IO) {
        // The host comes from CyneTor.config, not from the environment this call is about to load.
        val host = CyneTor.config?.serviceBaseUrls?.venueHost
                ?: throw EnvironmentException("No venue host in the configuration")

        // The SDK key and secret sign this request, not the environment's auth provider.
        val request = HttpRequest(context, host + ENVIRONMENT_ENDPOINT, HttpMethod.GET, APPLICATION_JSON, OAuth(sdkKey, sdkSecret))
        val response = call(request, Environment.serializer())

        // For example, a 503 with no error message fails with "Environment request failed (503)".
        if (response.responseCode >= 400) {
            throw EnvironmentException(response.error?.errorMessage ?: "Environment request failed (${response.responseCode})")
        }
        // A success status with no parsed body still fails.
        response.result ?: throw EnvironmentException("Empty environment")
    }

    class EnvironmentException(message: String) : Exception(message)
}
