package com.cynetor.vncore

import android.content.Context
import android.util.Log
import com.cynetor.vncore.http.WebSocket
import com.cynetor.vncore.service.EnvironmentService
import com.cynetor.vncore.service.UserException
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs environment, web socket, user info and optional Stubs login in that order; any failed step
 * stops the rest, so onSuccess is only reached when every step succeeds.
 */
suspend fun initializeCyneTor(context: Context, sdkKey: String, sdkSecret: String, onError: (Exception) -> Unit, jwt: String?, onSuccess: () -> Unit) {

    //  Fetch the environment and assign it for global access
    Log.i("CyneTor", "Fetching and Updating Environment")
    try {
        val environmentFetchSuccess = CyneTor.fetchAndAssignEnvironmentAsync(context, sdkKey, sdkSecret)
        // A false result reaches onError through the catch below, as a thrown failure does.
        if (!environmentFetchSuccess) throw EnvironmentService.EnvironmentException("Unable to fetch Environment")
    } catch (e: Exception) {
        when (e) {
            is EnvironmentService.EnvironmentException -> {
                Log.e("CyneTor","Error fetching environment: ${e.message}")

                // Callbacks always run on the main thread, whichever dispatcher this function was
                // called from.
                withContext(Dispatchers.Main) { onError(e) }
            }
            else -> {
                Log.e("CyneTor","Problem with Environment Service: ${e.message}")
                withContext(Dispatchers.Main) { onError(e) }
            }
        }
        return
    }

    //  Create the web socket and connect it
    withContext(Dispatchers.Main) {
        Log.i("CyneTor", "Creating/Initializing Web Sockets")
        // If environment or notifyHost is null, string concatenation yields "nullws" rather than
        // failing here.
        val websocketsUrl = CyneTor.environment?.serviceBaseUrls?.notifyHost + "ws"
        val websocketUri = URI.create(websocketsUrl)
        // The socket is created after the environment step because its URL comes from the fetched
        // environment.
        CyneTor.webSocket = WebSocket(websocketUri, CyneTor, null)
        CyneTor.webSocket?.initialize(context)

        Log.i("CyneTor", "Connecting Web Socket")
        CyneTor.webSocket?.connect()
    }

    //  Fetch and assign the user info
    Log.i("CyneTor", "Creating/Updating User info")
    try {
        val userFetchSuccess = CyneTor.fetchAndAssignUserInfoAsync(context, jwt)
        if (!userFetchSuccess) throw UserException("Unable to fetch User")
    } catch (e: Exception) {
        when (e) {
            is UserException -> {
                Log.e("CyneTor","Error fetching user: ${e.message}")
                withContext(Dispatchers.Main) { onError(e) }
            }
            else -> {
                Log.e("CyneTor","Problem with the User Service: ${e.message}")
                withContext(Dispatchers.Main) { onError(e) }
            }
        }
        return
    }

    //  Log the user into Stubs when a JWT is given
    if (jwt != null) {
        Log.i("CyneTor", "Logging User into Stubs via JWT")
        try {
            val logInSuccess = CyneTor.logUserIntoStubsWithJwtAsync(jwt, context)
            // As above, a false login result reaches onError.
            if (!logInSuccess) throw Exception("Unable to log User into Stubs")
        } catch (e: Exception) {
            Log.e("CyneTor","Error logging User into Stubs with JWT: ${e.message}")
            withContext(Dispatchers.Main) { onError(e) }
            return
        }
    }

    //  Initialization is completed, report success on the main thread
    withContext(Dispatchers.Main) {
        onSuccess()
    }
}
