/*
 * Defines a signed HTTP call as HttpClient carries it out: the blocking and callback forms of
 * call, and the three steps that set headers, write the body and read the response text over an
 * HttpURLConnection.
 */
package com.cynetor.vncore.protocol

import com.cynetor.vncore.http.HttpRequest
import com.cynetor.vncore.http.HttpResponse

import java.net.HttpURLConnection

import kotlinx.serialization.KSerializer

/**
 * The steps of a signed HTTP call, as HttpClient carries them out.
 */
interface HttpInterface {
    fun <T> call(request: HttpRequest, serializer: KSerializer<T>?): HttpResponse<T>

    fun <T> call(request: HttpRequest, serializer: KSerializer<T>, success: (HttpResponse<T>) -> Unit, failure: (Exception) -> Unit)

    fun setRequestHeaders(connection: HttpURLConnection, request: HttpRequest)

    fun writeBody(connection: HttpURLConnection, request: HttpRequest)

    fun readInputStream(connection: HttpURLConnection): String
}
