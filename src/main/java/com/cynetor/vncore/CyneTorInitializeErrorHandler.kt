/*
 * Holds a captured exception and hands it to the error callback only when run is called.
 */
package com.cynetor.vncore

internal class CyneTorInitializeErrorHandler(private val e: Exception, private val onError: (Exception) -> Unit) {
    fun run() {
        onError(e)
    }
}
