/*
 * Logs any throwable at error level as an SDK initialization failure.
 */
package com.cynetor.vncore

import android.util.Log

internal object InitializeFailureLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Log.e("CyneTor", "SDK initialization failed", throwable)
    }
}
