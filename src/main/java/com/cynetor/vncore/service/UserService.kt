/*
 * Calls the user host and the stubs host with the environment's auth provider. Logins run on IO
 * coroutines and post either nothing or a JWT body. Every call passes through checked, so a status
 * of 400 or more throws a UserException. After a login the user's token and secret are replaced by
 * Base64 of their Keystore ciphertext.
 */
package com.cynetor.vncore.service

import android.content.Context
import android.util.Base64

import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.http.APPLICATION_JSON
import com.cynetor.vncore.http.HttpClient
import com.cynetor.vncore.http.HttpMethod
import com.cynetor.vncore.http.HttpRequest
import com.cynetor.vncore.http.HttpResponse
import com.cynetor.vncore.model.External
import com.cynetor.vncore.model.Profile
import com.cynetor.vncore.model.User
import com.cynetor.vncore.security.Keystore
import com.cynetor.vncore.serialization.JsonSerializer

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Creates a new user with its OAuth token and secret.
 */
private const val USERS_ENDPOINT = "api/v1/users"
/**
 * Returns the user tied to a JWT, creating it on first use.
 */
private const val JWT_LOGIN_ENDPOINT = "api/v1/users/jwt"
/**
 * The user id fills %s; "42" gives "api/v1/users/42/profile".
 */
private const val PROFILE_ENDPOINT = "api/v1/users/%s/profile"
/**
 * Links the JWT's account with the stubs (ticketing) service.
 */
private const val STUBS_LOGIN_ENDPOINT = "api/v1/stubs/login"

/**
 * Facade for user services, on the configured user host.
 */
class UserService(context: Context) : HttpClient(context) {

    /**
     * The environment, auth provider and base URLs are read once, when the service is built. Later
     * changes to CyneTor.environment are not seen.
     */
    private val environment = CyneTor.environment

    private val authProvider = environment?.authProvider

    private val serviceBaseUrls = environment?.serviceBaseUrls

    /**
     * A plain login with no body, posted to the users endpoint.
     */
    fun login(): Deferred<User> = GlobalScope.async(Dispatchers.IO) {
        logIn(serviceBaseUrls?.userHost + USERS_ENDPOINT, null)
    }

    /**
     * The JWT goes in the body as the account of an External.
     */
    fun login(jwt: String): Deferred<User> = GlobalScope.async(Dispatchers.IO) {
        logIn(serviceBaseUrls?.userHost + JWT_LOGIN_ENDPOINT, JsonSerializer.stringifyToBytes(External(External.Account(jwt = jwt)), External.serializer()))
    }

    /**
     * Same JWT body as login(jwt), but it goes to the stubs host and the user's keys are not
     * stored.
     */
    fun jwtStubsLogin(jwt: String): Deferred<Stub?> = GlobalScope.async(Dispatchers.IO) {
        val body = JsonSerializer.stringifyToBytes(External(External.Account(jwt = jwt)), External.serializer())
        val request = HttpRequest(context, serviceBaseUrls?.stubsHost + STUBS_LOGIN_ENDPOINT, HttpMethod.POST, APPLICATION_JSON, authProvider, body)
        checked(call(request, Stub.serializer())).result
    }

    /**
     * Unlike the other calls this one blocks, and it runs on the caller's thread.
     */
    fun getProfile(userId: String): Profile? {
        val request = HttpRequest(context, serviceBaseUrls?.userHost + PROFILE_ENDPOINT.format(userId), HttpMethod.GET, APPLICATION_JSON, authProvider)
        return checked(call(request, Profile.serializer())).result
    }

    /**
     * The token and secret are kept as Base64 of their Keystore ciphertext under the aliases
     * "authToken" and "authSecret"; OAuth decrypts them when it signs.
     */
    private fun logIn(url: String, body: ByteArray?): User {
        val request = HttpRequest(context, url, HttpMethod.POST, APPLICATION_JSON, authProvider, body)
        // A success status with no parsed user still fails.
        val user = checked(call(request, User.serializer())).result ?: throw UserException("Empty user")

        // Encrypting under an alias saves a new IV for it in the Keystore, so only the value made
        // by this latest login can be decrypted.
        user.authToken = Base64.encodeToString(Keystore.encryptText(context, "authToken", user.authToken ?: throw UserException("No token")), Base64.DEFAULT)
        user.authSecret = Base64.encodeToString(Keystore.encryptText(context, "authSecret", user.authSecret ?: throw UserException("No token secret")), Base64.DEFAULT)
        return user
    }

    /**
     * A status of 400 or above throws; the message is the server's, or else, for a 401 say, "User
     * request failed (401)".
     */
    private fun <T> checked(response: HttpResponse<T>): HttpResponse<T> {
        if (response.responseCode >= 400) {
            throw UserException(response.error?.errorMessage ?: "User request failed (${response.responseCode})")
        }
        return response
    }
}
