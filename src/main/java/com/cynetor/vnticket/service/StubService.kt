/*
 * HTTP client for the stubs service that fetches the user's ticketing account and logs it in and
 * out. Each call builds its URL from the environment's stubsHost plus an endpoint path. The
 * environment, its auth provider and its base URLs are read once when the service is built and
 * passed into every HttpRequest. Every response goes through checked, which turns a status of 400
 * or above into a StubServiceException. login and logout run on the IO dispatcher and return
 * Deferred results.
 */
package com.cynetor.vnticket.service

import android.content.Context
import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.concurrency.BaseCoroutineScope
import com.cynetor.vncore.http.APPLICATION_JSON
import com.cynetor.vncore.http.HttpClient
import com.cynetor.vncore.http.HttpMethod
import com.cynetor.vncore.http.HttpRequest
import com.cynetor.vncore.http.HttpResponse
import com.cynetor.vncore.serialization.JsonSerializer
import com.cynetor.vnticket.model.Stub
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * The signed-in user's ticketing account: GET fetches it, POST logs it in.
 */
private const val TICKETING_ACCOUNT_ENDPOINT = "api/v1/stubs/ticketing_account"

private const val LOGOUT_ENDPOINT = "api/v1/stubs/ticketing_account/logout"

/**
 * Facade for the stubs (ticketing account) service
 */
class StubService(context: Context) : HttpClient(context), BaseCoroutineScope {

    /**
     * Read once at construction; if CyneTor.environment is set later, this instance keeps the
     * value it saw.
     */
    private val environment = CyneTor.environment

    private val authProvider = environment?.authProvider

    private val serviceBaseUrls = environment?.serviceBaseUrls

    /**
     * Blocking: runs on the caller's thread, unlike login and logout, and returns null when the
     * response carries no parsed body.
     */
    fun fetchTicketingAccount(): Stub? {
        val url = StringBuilder().append(serviceBaseUrls?.stubsHost)
                .append(TICKETING_ACCOUNT_ENDPOINT).toString()

        val request = HttpRequest(context, url, HttpMethod.GET, APPLICATION_JSON, authProvider)
        return checked(call(request, Stub.serializer())).result
    }

    /**
     * Runs on Dispatchers.IO. A successful response with no parsed Stub throws
     * NullPointerException from !!; that, or a StubServiceException, reaches the caller through
     * await.
     */
    fun login(email: String, ticketingId: String, loginFlow: String, apiToken: String?): Deferred<Stub> = async(Dispatchers.IO) {
        val url = StringBuilder().append(serviceBaseUrls?.stubsHost)
                .append(TICKETING_ACCOUNT_ENDPOINT).toString()

        val body = stringify(mapOf("email" to email, "ticketing_id" to ticketingId,
                "login_flow" to loginFlow, "api_token" to apiToken))
        val request = HttpRequest(context, url, HttpMethod.POST, APPLICATION_JSON, authProvider, body)
        checked(call(request, Stub.serializer())).result!!
    }

    fun logout(email: String, ticketingId: String): Deferred<Stub?> = async(Dispatchers.IO) {
        val url = StringBuilder().append(serviceBaseUrls?.stubsHost)
                .append(LOGOUT_ENDPOINT).toString()

        val body = stringify(mapOf("email" to email, "ticketing_id" to ticketingId))
        val request = HttpRequest(context, url, HttpMethod.POST, APPLICATION_JSON, authProvider, body)
        checked(call(request, Stub.serializer())).result
    }

    /**
     * Values are nullable strings, so a null apiToken is written as JSON null rather than dropped
     * from the body.
     */
    private fun stringify(fields: Map<String, String?>) =
            JsonSerializer.stringifyToBytes(fields, MapSerializer(String.serializer(), String.serializer().nullable))

    /**
     * Any status of 400 or above throws with the server's error message.
     */
    private fun <T> checked(response: HttpResponse<T>): HttpResponse<T> {
        if (response.responseCode >= 400) {
            throw StubServiceException(response.error?.errorMessage ?: "Stubs request failed (${response.responseCode})")
        }
        return response
    }

    class StubServiceException(message: String) : Exception(message)
}
