// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which needs a Firebase project
// and Google services: it writes what it is told to the log and keeps the custom keys.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    val customKeys: MutableMap<String, Any> = HashMap()

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
        Log.d(TAG, "$key = $value")
    }

    fun setCustomKey(key: String, value: Boolean) {
        customKeys[key] = value
        Log.d(TAG, "$key = $value")
    }

    fun setUserId(identifier: String) {
        Log.d(TAG, "user id = $identifier")
    }

    /**
     * Only writes the throwable to the log; Crashlytics itself records it as a non-fatal report
     * and uploads it.
     */
    fun recordException(throwable: Throwable) {
        Log.w(TAG, "non-fatal exception", throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
