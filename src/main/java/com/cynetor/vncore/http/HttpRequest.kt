package com.cynetor.vncore.http

import android.content.Context

import com.cynetor.vncore.CyneTor

import java.io.IOException

class HttpRequest(
    val context: Context,
    val url: String,
    val method: HttpMethod,
    val contentType: String?,
    val authProvider: OAuth? = null,
    var body: ByteArray? = null,
) {

    var readTimeout = 20_000
    var connectTimeout = 20_000

    var headers: MutableMap<String, String> = mutableMapOf()

    /**
     * Composes all the headers that will be added to the request
     */
    @Throws(IOException::class)
    fun requestHeaders(): MutableMap<String, String> {
        val environment = CyneTor.environment
        var authHeader: String? = null
        if (authProvider != null) {
            val contentHash: String? = if (body != null) {
                // The body hash passed to the auth provider covers the exact bytes sent, so the
                // body must not change after headers are built.
                OAuth.computeSHA1(body!!)
            } else {
                null
            }
            authHeader =
                authProvider.getAuthorizationHeader(context, method.methodName, url, contentHash, null)
        }

        if (authHeader != null) {
            headers["Authorization"] = authHeader
        }
        headers["Accept"] = "*/*"

        // Without an environment, no User-Agent, session or Cache-Control header is added; the !!
        // calls throw if the environment lacks a user agent or session ID.
        environment?.let {
            headers["User-Agent"] = environment.userAgent!!
            headers["VNSession-Id"] = environment.sessionID!!
            // A value of 300 yields "max-stale=300", allowing cached responses up to 300 seconds
            // stale.
            headers["Cache-Control"] = String.format("max-stale=%d", environment.httpRequestStaleInSecs)
        }
        return headers
    }

    /**
     * Adds a new key value to the request headers
     * @param key the name of the header
     * @param value the value of the header
     */
    fun addHeader(
        key: String,
        value: String?,
    ) {
        if (value != null) {
            headers[key] = value
        } else {
            // Passing null deletes any earlier value for that header.
            headers.remove(key);
        }
    }
}
