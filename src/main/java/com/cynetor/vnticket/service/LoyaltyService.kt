/*
 * Client for the loyalty REST endpoints: award rules, the loyalty user, balance transfers,
 * accepting or cancelling a transfer, and transaction history. Each method builds its URL by
 * appending an endpoint path to serviceBaseUrls.loyaltyHost. It then builds an HttpRequest
 * carrying the shared auth provider, sends it through the inherited HttpClient call, and maps the
 * status code to a result or to one of the nested exception types. Blocking methods return or
 * throw. Async variants run the same request in a coroutine and report through success and failure
 * callbacks instead.
 */
package com.cynetor.vnticket.service

import android.content.Context
import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.concurrency.BaseCoroutineScope
import com.cynetor.vncore.http.HttpClient
import com.cynetor.vncore.http.HttpMethod
import com.cynetor.vncore.http.HttpRequest
import com.cynetor.vncore.http.HttpResponse
import com.cynetor.vncore.serialization.JsonSerializer
import com.cynetor.vnticket.R
import com.cynetor.vnticket.model.AwardsRule
import com.cynetor.vnticket.model.BalanceHistoryTransaction
import com.cynetor.vnticket.model.LoyaltyBalanceTransfer
import com.cynetor.vnticket.model.LoyaltyBalanceTransferResponse
import com.cynetor.vnticket.model.LoyaltyUser
import com.cynetor.vnticket.model.TransferActionRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/**
 * This endpoint is to retrieve the current user's loyalty information.
 */
private const val LOYALTY_ENDPOINT = "api/v2/loyalty_user.json"
/**
 * * Endpoint used for v3 transactions.
 */
private const val TRANSACTIONS_ENDPOINT = "api/v3/transactions"
/**
 * * Endpoint to get all the awards rules setup for v1.
 */
private const val AWARDS_RULES_ENDPOINT = "api/v1/award_rules.json"
/**
 * * Endpoint used for v3 Transfer Actions
 */
private const val TRANSFER_ENDPOINT = "api/v3/transfer"

/**
 * Accept and cancel both POST a serialized TransferActionRequest to their path and get a
 * LoyaltyBalanceTransferResponse back.
 */
private const val ACCEPT_TRANSFER_ENDPOINT = "api/v3/transfer/accept"

private const val CANCEL_TRANSFER_ENDPOINT = "api/v3/transfer/cancel"

/**
 * Passed to every HttpRequest built here, GET requests without a body included.
 */
private const val APPLICATION_JSON = "application/json"

/**
 * Facade for loyalty services
 */
class LoyaltyService(context: Context) : HttpClient(context), BaseCoroutineScope {

    /**
     * Read once when the service is constructed, so an environment set later is not seen by this
     * instance.
     */
    private val environment = CyneTor.environment

    /**
     * Shared by every request; a null environment leaves it null.
     */
    private val authProvider = environment?.authProvider

    /**
     * Endpoint paths are appended without a leading separator, so loyaltyHost must end with one.
     */
    private val serviceBaseUrls = environment?.serviceBaseUrls

    /**
     * Lazy, so string resources are only looked up when the first error of each kind is built,
     * then reused.
     */
    private val unknownServerErrorMsg by lazy { context.getString(R.string.unknown_error) }
    private val transferNotFoundMsg by lazy { context.getString(R.string.accept_transfer_not_found) }

    /**
     * Blocking GET. A 200 returns the parsed list, or an empty list when nothing parsed. Any code
     * of 400 or more throws LoyaltyServiceException with the server's message. Everything else,
     * for example 204 or 302, throws UnknownServerError.
     */
    fun fetchAwardsRules(): List<AwardsRule> {
        val url = StringBuilder().append(serviceBaseUrls?.loyaltyHost)
                .append(AWARDS_RULES_ENDPOINT).toString()

        val request = HttpRequest(
                context,
                url,
                HttpMethod.GET,
                APPLICATION_JSON,
                authProvider
        )

        // ListSerializer wraps the element serializer so the body is read as a JSON array.
        val response = call(request, ListSerializer(AwardsRule.serializer()))
        return when {
            response.responseCode == 200 -> {
                response.result ?: emptyList()
            }
            response.responseCode > 399 -> {
                throw LoyaltyServiceException(response)
            }
            else -> {
                throw UnknownServerError(unknownServerErrorMsg)
            }
        }
    }

    /**
     * Runs on GlobalScope, not this service's own scope, so it outlives that scope. The returned
     * Deferred yields the user, or rethrows from await when the status is 400 or more.
     */
    fun fetchLoyaltyUserAsync() = GlobalScope.async {
        val url = StringBuilder().append(serviceBaseUrls?.loyaltyHost)
                .append(LOYALTY_ENDPOINT).toString()

        val request = HttpRequest(
                context,
                url,
                HttpMethod.GET,
                APPLICATION_JSON,
                authProvider
        )

        val response = call(request, LoyaltyUser.serializer())
        if (response.responseCode >= 400) {
            // The message is the raw response text, not the parsed error message. If that text is
            // null, a NullPointerException is thrown instead.
            throw LoyaltyServiceException(response.jsonString!!)
        } else {
            // Codes below 400 that are not 200 also land here and return whatever result parsed,
            // possibly null.
            response.result
        }
    }

    /**
     * Callback form on GlobalScope. success receives response.result as is, possibly null, with
     * none of the status mapping the other methods apply. failure is whatever the callback form of
     * call reports.
     */
    fun fetchLoyaltyUserAsync(success: (LoyaltyUser?) -> Unit,
                              failure: (Exception) -> Unit) {
        GlobalScope.launch {
            val url = StringBuilder().append(serviceBaseUrls?.loyaltyHost)
                    .append(LOYALTY_ENDPOINT).toString()

            val request = HttpRequest(
                    context,
                    url,
                    HttpMethod.GET,
                    APPLICATION_JSON,
                    authProvider
            )

            call(request, LoyaltyUser.serializer(), { response ->
                success(response.result)
            }, { e -> failure(e) })
        }
    }

    /**
     * Blocking POST of a serialized transfer. Only 200 and 422 are told apart, so 401 gives
     * UnknownServerError here, while fetchAwardsRules would throw LoyaltyServiceException for it.
     */
    fun transferBalance(loyaltyBalanceTransfer: LoyaltyBalanceTransfer): LoyaltyBalanceTransferResponse {

        val url = StringBuilder()
                .append(serviceBaseUrls?.loyaltyHost)
                .append(TRANSFER_ENDPOINT)
                .toString()

        // The body is serialized up front and handed to HttpRequest as bytes.
        val body = JsonSerializer.stringifyToBytes(loyaltyBalanceTransfer,
                LoyaltyBalanceTransfer.serializer())

        val request = HttpRequest(
                context,
                url,
                HttpMethod.POST,
                APPLICATION_JSON,
                authProvider,
                body
        )
        val response = call(request, LoyaltyBalanceTransferResponse.serializer())
        return when (response.responseCode) {
            200 -> {
                // Requires a parsed body on 200; an absent one throws NullPointerException.
                response.result!!
            }
            422 -> {
                throw LoyaltyServiceException(response)
            }
            else -> {
                throw UnknownServerError(unknownServerErrorMsg)
            }
        }
    }

    /**
     * Same request and status mapping as transferBalance, run with async on Dispatchers.IO in this
     * class's coroutine scope. Results arrive only through the callbacks.
     */
    fun transferBalanceAsync(
            loyaltyBalanceTransfer: LoyaltyBalanceTransfer,
            success: (LoyaltyBalanceTransferResponse) -> Unit,
            failure: (Throwable) -> Unit
    ) = async(Dispatchers.IO) {

        val url = StringBuilder()
                .append(serviceBaseUrls?.loyaltyHost)
                .append(TRANSFER_ENDPOINT)
                .toString()

        val body = JsonSerializer.stringifyToBytes(loyaltyBalanceTransfer,
                LoyaltyBalanceTransfer.serializer())

        val request = HttpRequest(
                context,
                url,
                HttpMethod.POST,
                APPLICATION_JSON,
                authProvider,
                body
        )
        // failure serves both as call's error callback and for mapped status codes, so one handler
        // receives every failure.
        call(request, LoyaltyBalanceTransferResponse.serializer(), { response ->
            when (response.responseCode) {
                200 -> {
                    success(response.result!!)
                }
                422 -> {
                    failure(LoyaltyServiceException(response))
                }
                else -> {
                    failure(UnknownServerError(unknownServerErrorMsg))
                }
            }
        }, failure)
    }

    /**
     * Blocking accept. A 404 throws TransferNotFoundException with the resource text. A 422 throws
     * TransferActionFailedException with the server's message, which may be null. Other non-200
     * codes throw UnknownServerError.
     */
    fun acceptBalanceTransfer(
            action: TransferActionRequest
    ): LoyaltyBalanceTransferResponse {
        val url = StringBuilder()
                .append(serviceBaseUrls?.loyaltyHost)
                .append(ACCEPT_TRANSFER_ENDPOINT)
                .toString()

        val body = JsonSerializer.stringifyToBytes(action, TransferActionRequest.serializer())
        val request = HttpRequest(
                context,
                url,
                HttpMethod.POST,
                APPLICATION_JSON,
                authProvider,
                body
        )
        val response = call(request, LoyaltyBalanceTransferResponse.serializer())
        return when (response.responseCode) {
            200 -> {
                response.result!!
            }
            404 -> {
                throw TransferNotFoundException(transferNotFoundMsg)
            }
            422 -> {
                throw TransferActionFailedException(response.error?.errorMessage)
            }
            else -> {
                throw UnknownServerError(unknownServerErrorMsg)
            }
        }
    }

    /**
     * Callback version of acceptBalanceTransfer, launched on Dispatchers.IO; the returned Job can
     * cancel it.
     */
    fun acceptBalanceTransferAsync(
            acceptTransfer: TransferActionRequest,
            success: (LoyaltyBalanceTransferResponse) -> Unit,
            failure: (Throwable) -> Unit
    ) = launch(Dispatchers.IO) {

        val url = StringBuilder()
                .append(serviceBaseUrls?.loyaltyHost)
                .append(ACCEPT_TRANSFER_ENDPOINT)
                .toString()

        val body = JsonSerializer.stringifyToBytes(acceptTransfer, TransferActionRequest.serializer())

        val request = HttpRequest(
                context,
                url,
                HttpMethod.POST,
                APPLICATION_JSON,
                authProvider,
                body
        )
        call(request, LoyaltyBalanceTransferResponse.serializer(), { response ->
            when (response.responseCode) {
                200 -> {
                    success(response.result!!)
                }
                404 -> {
                    failure(TransferNotFoundException(transferNotFoundMsg))
                }
                422 -> {
                    // Both the error body and its message are unwrapped with !!, so a 422 without
                    // them throws inside this lambda instead of reaching failure.
                    failure(TransferActionFailedException(response.error!!.errorMessage!!))
                }
                else -> {
                    failure(UnknownServerError(unknownServerErrorMsg))
                }
            }
        }, failure)
    }

    /**
     * Mirrors acceptBalanceTransfer with the same status mapping, but posts to the cancel path.
     */
    fun cancelTransfer(
            action: TransferActionRequest
    ): LoyaltyBalanceTransferResponse {
        val url = StringBuilder()
                .append(serviceBaseUrls?.loyaltyHost)
                .append(CANCEL_TRANSFER_ENDPOINT)
                .toString()

        val body = JsonSerializer.stringifyToBytes(action, TransferActionRequest.serializer())
        val request = HttpRequest(
                context,
                url,
                HttpMethod.POST,
                APPLICATION_JSON,
                authProvider,
                body
        )
        val response = call(request, LoyaltyBalanceTransferResponse.serializer())
        return when (response.responseCode) {
            200 -> {
                response.result!!
            }
            404 -> {
                throw TransferNotFoundException(transferNotFoundMsg)
            }
            422 -> {
                throw TransferActionFailedException(response.error?.errorMessage)
            }
            else -> {
                throw UnknownServerError(unknownServerErrorMsg)
            }
        }
    }

    /**
     * Callback version of cancelTransfer. Unlike the accept variant, its 422 branch tolerates a
     * missing error message.
     */
    fun cancelTransferAsync(
            action: TransferActionRequest,
            success: (LoyaltyBalanceTransferResponse) -> Unit,
            failure: (Throwable) -> Unit
    ) = launch(Dispatchers.IO) {

        val url = StringBuilder()
                .append(serviceBaseUrls?.loyaltyHost)
                .append(CANCEL_TRANSFER_ENDPOINT)
                .toString()

        val body = JsonSerializer.stringifyToBytes(action, TransferActionRequest.serializer())

        val request = HttpRequest(
                context,
                url,
                HttpMethod.POST,
                APPLICATION_JSON,
                authProvider,
                body
        )
        call(request, LoyaltyBalanceTransferResponse.serializer(), { response ->
            when (response.responseCode) {
                200 -> {
                    success(response.result!!)
                }
                404 -> {
                    failure(TransferNotFoundException(transferNotFoundMsg))
                }
                422 -> {
                    failure(TransferActionFailedException(response.error?.errorMessage))
                }
                else -> {
                    failure(UnknownServerError(unknownServerErrorMsg))
                }
            }
        }, failure)
    }

    /**
     * Blocking GET of transaction history. Every non-200 code, 4xx included, becomes
     * UnknownServerError; a 200 with no parsed result gives an empty list.
     */
    fun getTransactions(): List<BalanceHistoryTransaction> {
        val url = StringBuilder()
                .append(serviceBaseUrls?.loyaltyHost)
                .append(TRANSACTIONS_ENDPOINT)
                .toString()

        val request = HttpRequest(
                context,
                url,
                HttpMethod.GET,
                APPLICATION_JSON,
                authProvider
        )

        val response = call(request, ListSerializer(BalanceHistoryTransaction.serializer()))
        if (response.responseCode != 200) {
            throw UnknownServerError(unknownServerErrorMsg)
        } else {
            return response.result ?: emptyList()
        }
    }

    /**
     * Calls the blocking form of call inside the coroutine. error is not passed to call, so it is
     * invoked only for a non-200 status.
     */
    fun getTransactionsAsync(success: (List<BalanceHistoryTransaction>) -> Unit,
                             error: (Throwable) -> Unit) = launch(Dispatchers.IO) {
        val url = StringBuilder()
                .append(serviceBaseUrls?.loyaltyHost)
                .append(TRANSACTIONS_ENDPOINT)
                .toString()

        val request = HttpRequest(
                context,
                url,
                HttpMethod.GET,
                APPLICATION_JSON,
                authProvider
        )

        val response = call(request, ListSerializer(BalanceHistoryTransaction.serializer()))
        if (response.responseCode != 200) {
            error(UnknownServerError(unknownServerErrorMsg))
        } else {
            success(response.result ?: emptyList())
        }
    }

    /**
     * Carries the server's error text to callers of the blocking and async methods.
     */
    class LoyaltyServiceException : Exception {
        constructor (message: String) : super(message)

        /**
         * Accepts a response of any result type. The message falls back to an empty string when no
         * parsed error message exists.
         */
        constructor (error: HttpResponse<out Any>) : this(error.error?.errorMessage ?: "")
    }

    /**
     * Raised for every status code a method does not handle explicitly.
     */
    class UnknownServerError(message: String) : Exception(message)

    /**
     * Raised for a 404 from accept or cancel, with the localized not-found text.
     */
    class TransferNotFoundException(message: String) : Exception(message)
    /**
     * The empty default applies only when the argument is omitted. Callers here pass
     * response.error?.errorMessage, so a missing message gives an exception whose message is null.
     */
    class TransferActionFailedException(message: String? = "") : Exception(message)

}
