/*
 * Sends an HTTP request through HttpURLConnection and turns the reply into an HttpResponse. Both
 * call overloads run the same steps: set timeouts and headers, connect, write the body, then
 * branch on the status code, reading the input stream below 400 and the error stream otherwise.
 * The first overload returns the response, with a decoded HttpError on failure, and rethrows read
 * or decode errors. The second reports through the success and failure callbacks instead. Headers
 * are set before connect because request properties cannot change once the connection is open.
 */
package com.cynetor.vncore.http

import android.content.Context
import android.util.Log

import com.cynetor.vncore.protocol.HttpInterface
import com.cynetor.vncore.serialization.JsonSerializer

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException

internal const val APPLICATION_JSON = "application/json"
private const val TAG = "HttpClient"

/**
 * The header, body-writing and input-reading steps override HttpInterface members and stay
 * overridable in subclasses. readErrorStream and parseError are final.
 */
open class HttpClient(
    @Deprecated("Will be removed in a future release") val context: Context,
) : HttpInterface {

    /**
     * A null serializer leaves result null, but body and jsonString still carry the raw reply.
     */
    override fun <T> call(request: HttpRequest, serializer: KSerializer<T>?): HttpResponse<T> {

        val url = URL(request.url)
        val connection = url.openConnection() as HttpURLConnection

        setRequestHeaders(connection, request)

        connection.connect()
        writeBody(connection, request)

        return when {
            // Reading responseCode sends the request and waits for the status. Codes below 400
            // count as success, so 200 or 302 read the input stream while 404 or 500 read the
            // error stream.
            connection.responseCode < 400 -> {

                try {
                    val data = readInputStream(connection)

                    val bytes = data.toByteArray(StandardCharsets.UTF_8)

                    // JsonSerializer.parse runs only when a serializer was given. With none,
                    // parsed stays null and nothing is decoded.
                    val parsed: T? = serializer?.let { JsonSerializer.parse(data, it) }

                    HttpResponse<T>(
                        responseCode = connection.responseCode,
                        result = parsed,
                        body = bytes,
                        jsonString = data,
                        contentType = request.contentType
                    )
                } catch (ex: Exception) {
                    Log.d(TAG, "Serialization error", ex)
                    // The exception is logged and rethrown to the caller. The finally block still
                    // disconnects first.
                    throw(ex)
                } finally {
                    connection.disconnect()
                }
            }
            else -> {
                var data: String;

                try {
                    data = readErrorStream(connection)
                } catch (ex: SerializationException) {
                    Log.d(TAG, "Failed to parse error stream", ex)
                    throw(ex)
                }

                val bytes = data.toByteArray(StandardCharsets.UTF_8)
                // A non-empty body that is not a valid HttpError makes parseError throw, and that
                // exception leaves call uncaught.
                val error: HttpError = parseError(data)

                HttpResponse<T>(
                    responseCode = connection.responseCode,
                    result = null,
                    body = bytes,
                    jsonString = data,
                    contentType = request.contentType,
                    error = error,
                )
            }
        }
    }

    /**
     * The serializer is required here, so a successful reply is always decoded, and any decode
     * failure goes to failure rather than to the caller.
     */
    override fun <T> call(
        request: HttpRequest,
        serializer: KSerializer<T>,
        success: (HttpResponse<T>) -> Unit,
        failure: (Exception) -> Unit
    ) {
        val url = URL(request.url)
        val connection = url.openConnection() as HttpURLConnection

        setRequestHeaders(connection, request)

        connection.connect()
        writeBody(connection, request)

        when {
            connection.responseCode < 400 -> {

                try {
                    val data = readInputStream(connection)
                    val bytes = data.toByteArray(StandardCharsets.UTF_8)

                    val parsed: T = JsonSerializer.parse(data, serializer)

                    success(
                        HttpResponse<T>(
                            responseCode = connection.responseCode,
                            result = parsed,
                            body = bytes,
                            jsonString = data,
                            contentType = request.contentType
                        )
                    )
                } catch (ex: Exception) {
                    // Because success is called inside the try, an exception thrown by the success
                    // callback itself also lands in failure.
                    failure(ex)
                } finally {
                    connection.disconnect()
                }
            }
            else -> {
                val data = readErrorStream(connection)
                val bytes = data.toByteArray(StandardCharsets.UTF_8)
                // An error body that does not decode reaches failure.
                val error = try {
                    parseError(data)
                } catch (ex: Exception) {
                    return failure(ex)
                }

                val response = HttpResponse<T>(
                    responseCode = connection.responseCode,
                    result = null,
                    body = bytes,
                    jsonString = data,
                    contentType = request.contentType,
                    error = error,
                )

                // The caller gets only error_message as the exception text. An empty error body
                // produces an empty HttpError, so the message is null.
                failure(Exception(response.error?.errorMessage))
            }
        }
    }

    override fun setRequestHeaders(connection: HttpURLConnection, request: HttpRequest) {

        connection.readTimeout = request.readTimeout
        connection.connectTimeout = request.connectTimeout

        connection.requestMethod = request.method.methodName
        // Output is enabled only for POST and PUT.
        connection.doOutput = (request.method == HttpMethod.POST || request.method == HttpMethod.PUT)

        connection.setRequestProperty("charset", "utf-8")

        for (header in request.requestHeaders().entries) {
            connection.setRequestProperty(header.key, header.value)
        }

        // Content-Type is set after the custom headers, so it replaces any Content-Type that
        // requestHeaders supplied.
        if (request.contentType != null) connection.setRequestProperty("Content-Type", request.contentType)
        // Content-Length is the body's byte count: a 12-byte body sends "12".
        if (request.body != null) connection.setRequestProperty("Content-Length", request.body?.size.toString())
    }

    override fun writeBody(connection: HttpURLConnection, request: HttpRequest) {
        if (request.body != null) {
            val wr = DataOutputStream(connection.outputStream)
            wr.write(request.body)
            wr.flush()
        }
    }

    override fun readInputStream(connection: HttpURLConnection): String {
        val out = StringBuilder()
        // Reads the whole stream as UTF-8 into one string. use closes the reader even if reading
        // fails.
        BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { out.append(it.readText()) }

        return out.toString()
    }

    fun readErrorStream(connection: HttpURLConnection): String {
        val out = StringBuilder()
        // An error reply without a body has no errorStream and reads as "".
        val stream = connection.errorStream ?: return ""
        BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { out.append(it.readText()) }

        return out.toString()
    }

    /** An empty error body decodes as an empty HttpError. */
    private fun parseError(data: String): HttpError =
        if (data.isEmpty()) HttpError() else JsonSerializer.parse(data, HttpError.serializer())
}
