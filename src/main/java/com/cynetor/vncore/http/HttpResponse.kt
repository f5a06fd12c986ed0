/*
 * Carries one HTTP response's status code, typed result, body bytes, JSON text, content type and
 * optional error.
 */
package com.cynetor.vncore.http

data class HttpResponse<T>(
    val responseCode: Int,
    val result: T?,
    val body: ByteArray?,
    val jsonString: String?,
    val contentType: String?,
    val error: HttpError? = null,
)
