/*
 * Brings the SDK up in a fixed order and stores the results on the CyneTor object. It checks
 * connectivity and downloads the environment with the SDK key and secret. It then builds the OAuth
 * provider from the environment's consumer credentials, creates the web socket, and starts legacy
 * storage so old user fields can be read. A user is then migrated from legacy data, loaded and
 * re-encrypted from the repository, or registered through login. Its tokens go to the OAuth
 * provider before the socket connects.
 */
package com.cynetor.vncore

import android.app.Application
import android.content.Context
import android.util.Base64
import android.util.Log
import com.cynetor.vncore.data.UserRepository
import com.cynetor.vncore.http.OAuth
import com.cynetor.vncore.http.WebSocket
import com.cynetor.vncore.model.User
import com.cynetor.vncore.security.Keystore
import com.cynetor.vncore.service.EnvironmentService
import com.cynetor.vncore.service.UserService
import com.cynetor.vncore.util.CyneTorPreferences
import com.cynetor.vncoredata.data.storage.Storage
import com.cynetor.vncoredata.data.storage.file.Settings
import java.net.URI
import java.util.UUID

internal suspend fun initializeCyneTor(
    context: Context,
    sdkKey: String,
    sdkSecret: String,
    userJwtToken: String?
): Int {
    Log.i("CyneTor", "Initializing CyneTor SDK")
    CyneTor.application = context.applicationContext as Application


    // Fails before any network work when the device is offline.
    if (!CyneTor.checkIsConnected(context)) {
        throw CyneTor.ConfigurationException("No Internet Connection")
    }

    var user: User? = null

    Log.i("CyneTor", "Downloading environment data")
    val environmentService = EnvironmentService(context)
    val environment = environmentService.loadEnvironment(sdkKey, sdkSecret).await()
    CyneTor.environment = environment

    val authConsumer = environment.authConsumer
    val baseUrls = environment.serviceBaseUrls

    //Step 2: Load OAuth provider
    Log.i("CyneTor", "Loading Oauth provider")
    // A missing consumer key or secret throws here and aborts initialization.
    val oauthProvider = OAuth(
        authConsumer?.consumerKey ?: throw NullPointerException(),
        authConsumer?.consumerSecret ?: throw NullPointerException()
    )

    environment.authProvider = oauthProvider
    environment.generateUserAgent(context)
    environment.generateSessionID()

    //Step 3: Initialize WebSocket
    Log.i("CyneTor", "Initializing web socket")
    CyneTor.webSocket = WebSocket(
        URI.create(
            String.format(
                "%s%s",
                baseUrls?.notifyHost,
                "ws"
            )
        ), CyneTor, null
    )

    CyneTor.webSocket?.initialize(context)

    Log.i("CyneTor", "Initializing legacy storage")
    Settings.initInstance(
        context,
        context.getString(R.string.app_name),
        context.getString(R.string.app_version)
    )
    // Storage must be active before the legacy values below are read from it.
    Storage.initInstance(context, CyneTor)
    Storage.getInstance().activate()

    //Step 4: User setup
    val userService = UserService(context)
    val userRepository = UserRepository(context)
    Log.i("CyneTor", "Retrieving legacy data")
    val userUUID = CyneTor.getDataFromStorage("user_uuid") as String?
    val authToken = CyneTor.getDataFromStorage("user_oauth_token") as String?
    val authSecret = CyneTor.getDataFromStorage("user_oauth_token_secret") as String?

    if(!CyneTorPreferences.containsUserUUID(context)) {
        // Migration needs all three legacy values to be non-empty; otherwise user stays null and
        // is registered further down.
        if (!userUUID.isNullOrEmpty() && !authToken.isNullOrEmpty() && !authSecret.isNullOrEmpty()) {
            Log.i("CyneTor", "Legacy user found, starting migration")
            user = User(userUUID, UUID.randomUUID().toString())
            // Each token is encrypted through the Keystore under its own alias and Base64-encoded
            // for the repository.
            user.authToken = Base64.encodeToString(Keystore.encryptText(context, "authToken", authToken), Base64.DEFAULT)
            user.authSecret = Base64.encodeToString(Keystore.encryptText(context, "authSecret", authSecret), Base64.DEFAULT)

            userRepository.insertUser(user).await()

            CyneTorPreferences.setUserUUID(context, user.userUUID)
        }
    } else {
        Log.i("CyneTor", "Existing user found")
        // A set preference flag with no stored UUID throws here.
        user = userRepository.getUser(CyneTorPreferences.getUserUUID(context)?: throw NullPointerException()).await()

        //Convert authToken to encrypted format if needed
        if(!Keystore.doesContain("authToken"))
            // Re-encrypts the stored token only when the Keystore has no "authToken" entry yet.
            user.authToken = Base64.encodeToString(Keystore.encryptText(context, "authToken", user.authToken?: throw NullPointerException()), Base64.DEFAULT)

        //Convert authSecret to encrypted format if needed
        if(!Keystore.doesContain("authSecret"))
            user.authSecret = Base64.encodeToString(Keystore.encryptText(context, "authSecret", user.authSecret?: throw NullPointerException()), Base64.DEFAULT)

        // The stored row keeps the encrypted form, which the next launch reads as such.
        userRepository.insertUser(user).await()
    }

    if(user == null) {
        Log.i("CyneTor", "No user found, registering user")
        // When a JWT is given, login uses it; without one, the argument-less login runs.
        user = if(userJwtToken != null)
            userService.login(userJwtToken).await()
        else
            userService.login().await()

        userRepository.insertUser(user).await()

        CyneTorPreferences.setUserUUID(context, user.userUUID)
    }

    CyneTor.user = user

    CyneTor.analytics?.forEach {
        it.trackUserId(user.userUUID)
    }

    // The provider receives the token and secret exactly as the user object holds them.
    environment.authProvider?.token = user.authToken
    environment.authProvider?.tokenSecret = user.authSecret


    CyneTor.venues = environment.venues
    // first() throws when the venue list is empty, and a null list leaves currentVenue null.
    CyneTor.currentVenue = CyneTor.venues?.first()

    Log.i("CyneTor", "Connecting websocket")
    // The socket connects only after the tokens are set on the provider.
    CyneTor.webSocket?.connect()

    if(userJwtToken != null)
        // With a JWT, a second login call runs after the socket connects.
        userService.jwtStubsLogin(userJwtToken).await()

    // Log.i returns the number of bytes written, and that count becomes the function's Int result.
    return Log.i("CyneTor", "Initialization complete")
}
