/*
 * Wraps a no-argument callback so that invoking the object runs it.
 */
package com.cynetor.vncore

internal class InitializeCompletionLambda(private val completion: () -> Unit) : () -> Unit {
    override fun invoke() {
        completion()
    }
}
