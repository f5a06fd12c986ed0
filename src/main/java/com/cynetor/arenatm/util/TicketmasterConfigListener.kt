/*
 * Wraps the Presence SDK's callback-based setup in one suspend call that returns true on success
 * and false on failure. The coroutine builds a listener, registers it on the injected sdk, then
 * starts configuration with the key and display name read from string resources. The first
 * callback to arrive resumes it.
 */
package com.cynetor.arenatm.util

import android.content.Context
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener
import com.cynetor.arenatm.R
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

private const val TAG = "TicketmasterConfigListener"

//--------------------------------------------------------------------------------------------------
// Ticketmaster Config Listener
//--------------------------------------------------------------------------------------------------
class TicketmasterConfigListener(private val context: Context, private val sdk: PresenceSDK) {

    // ----------------------------------------------------------------------------------------------
    // SDK Config
    // ----------------------------------------------------------------------------------------------
    suspend fun configurePresenceSDK(): Boolean = suspendCancellableCoroutine { continuation ->
        CrashlyticsHelper.log("TicketmasterConfigListener: configurePresenceSDK()")
        val configListener = object : PresenceSdkConfigListener {

            override fun onPresenceSdkConfigSuccessful() {
                // Skips work if the caller was cancelled or a callback already resumed, since
                // resuming a continuation twice throws IllegalStateException.
                if (!continuation.isActive) return
                CrashlyticsHelper.log("TicketmasterConfigListener: onPresenceSdkConfigSuccessful()")
                continuation.resume(true)
            }

            override fun onPresenceSdkConfigFailed(errorMessage: String?) {
                if (continuation.isActive) {
                    CrashlyticsHelper.log("TicketmasterConfigListener: onPresenceSdkConfigFailed() with value $errorMessage")
                    continuation.resume(false)
                }
            }
        }

        val sdkKey = context.getString(R.string.ticketmasterSdkKey)
        val sdkDisplayName = context.getString(R.string.ticketmasterDisplayName)

        sdk.apply {
            // The same colour resource is used for all three branding slots.
            setBrandingColors(R.color.ticketmasterBrandingColor, R.color.ticketmasterBrandingColor, R.color.ticketmasterBrandingColor)
            // Registration comes before setConfig so the listener is in place when the outcome is
            // reported.
            registerConfigListener(configListener)
            setConfig(sdkKey, sdkDisplayName, true)
        }
    }
}
