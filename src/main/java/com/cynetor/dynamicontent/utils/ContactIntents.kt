package com.cynetor.dynamicontent.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/**
 * Opens the user's mail app with a new message to [address].
 */
fun composeEmail(context: Context, address: String) {
    // ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps. EXTRA_EMAIL takes an
    // array, even for one recipient.
    startIfPossible(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, arrayOf(address)))
}

/**
 * Opens the dialer with [phoneNumber] filled in; the user places the call.
 */
fun dialPhoneNumber(context: Context, phoneNumber: String) {
    startIfPossible(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
}

private fun startIfPossible(context: Context, intent: Intent) {
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // Without a matching app the failure is only logged, and callers get no signal.
        Log.w("ContactIntents", "No app to handle ${intent.action}", e)
    }
}
