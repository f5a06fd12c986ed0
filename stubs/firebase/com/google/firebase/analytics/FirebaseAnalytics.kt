// Stand-in for Firebase Analytics (com.google.firebase.analytics), which needs a Firebase project and
// Google services: it writes what it is told to the log and keeps the names of the logged events.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    val loggedEvents: MutableList<String> = ArrayList()

    /**
     * Only logs the event and keeps its name; the Firebase class sends events to Analytics and has
     * no loggedEvents list.
     */
    fun logEvent(name: String, params: Bundle?) {
        loggedEvents += name
        Log.d(TAG, "event $name ${params?.keySet()?.associateWith { params.get(it) } ?: ""}")
    }

    fun setUserId(id: String?) {
        Log.d(TAG, "user id = $id")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.d(TAG, "user property $name = $value")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
