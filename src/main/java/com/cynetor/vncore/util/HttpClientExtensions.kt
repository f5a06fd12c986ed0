/*
 * Gives HttpClient one shortcut per verb: POST, GET, DELETE and PATCH. Each builds an HttpRequest
 * from the client's context, the URL, the verb, the content type, an optional OAuth provider and
 * an optional body. It then passes that request and the optional serializer to call and returns
 * its HttpResponse unchanged. The four differ only in their HttpMethod.
 */
@file:JvmName("HttpClientKt")

package com.cynetor.vncore.util

import com.cynetor.vncore.http.HttpClient
import com.cynetor.vncore.http.HttpMethod
import com.cynetor.vncore.http.HttpRequest
import com.cynetor.vncore.http.HttpResponse
import com.cynetor.vncore.http.OAuth

import kotlinx.serialization.KSerializer

fun <T> HttpClient.post(
    url: String,
    authProvider: OAuth?,
    serializer: KSerializer<T>? = null,
    body: ByteArray? = null,
    contentType: String = "application/json"
): HttpResponse<T> {
    // Argument order must match the HttpRequest constructor: context, url, method, contentType,
    // auth, body.
    return call(HttpRequest(context, url, HttpMethod.POST, contentType, authProvider, body), serializer)
}

fun <T> HttpClient.get(
    url: String,
    authProvider: OAuth?,
    serializer: KSerializer<T>? = null,
    body: ByteArray? = null,
    contentType: String = "application/json"
): HttpResponse<T> {
    // GET still forwards any body it is given; the body is not dropped here.
    return call(HttpRequest(context, url, HttpMethod.GET, contentType, authProvider, body), serializer)
}

fun <T> HttpClient.delete(
    url: String,
    authProvider: OAuth?,
    serializer: KSerializer<T>? = null,
    body: ByteArray? = null,
    contentType: String = "application/json"
): HttpResponse<T> {
    return call(HttpRequest(context, url, HttpMethod.DELETE, contentType, authProvider, body), serializer)
}

fun <T> HttpClient.patch(
    url: String,
    authProvider: OAuth?,
    serializer: KSerializer<T>? = null,
    body: ByteArray? = null,
    contentType: String = "application/json"
): HttpResponse<T> {
    return call(HttpRequest(context, url, HttpMethod.PATCH, contentType, authProvider, body), serializer)
}
